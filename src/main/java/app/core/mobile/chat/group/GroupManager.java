package app.core.mobile.chat.group;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import app.core.feature.chat.model.GroupInfo;
import app.media.upload.GroupCache;
import common.async.AsyncCallback;

/**
 * Chat groups by id: the cached one, or one loaded from the IM (then cached).
 */
public class GroupManager {
    public static GroupInfo getCachedGroup(String groupId) {
        return GroupCache.getInstance().getGroup(groupId);
    }

    /** Loads the group in the background and hands the EMGroup (or null) to the callback on the main thread. */
    public static void loadGroup(final String groupId, boolean fromServer, final AsyncCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            EMGroup loaded;
            try {
                loaded = fromServer
                        ? EMClient.getInstance().groupManager().getGroupFromServer(groupId)
                        : EMClient.getInstance().groupManager().getGroup(groupId);
            } catch (HyphenateException e) {
                loaded = null;
            }
            final EMGroup group = loaded;
            if (group != null) {
                GroupCache.getInstance().putGroup(group);
            }
            main.post(() -> callback.onPostExecute(group));
        }).start();
    }
}
