package app.media.upload;

import android.content.Context;

import com.hyphenate.chat.EMClient;

import common.async.AsyncCallback;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;

/**
 * The app's side of the IM service.
 */
public class ChatManager {
    private static final ChatManager INSTANCE = new ChatManager();

    public static ChatManager getInstance(Context context) {
        return INSTANCE;
    }

    /** Whether the signed-in user has joined the chat group. */
    public boolean isGroupJoined(String groupId) {
        return EMClient.getInstance().groupManager().isJoined(groupId);
    }

    /** Turns the IM server's offline pushes on or off (all day); the callback gets true when it took. */
    public static void setOfflinePush(final boolean enable, final AsyncCallback callback) {
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                if (enable) {
                    EMClient.getInstance().pushManager().enableOfflinePush();
                } else {
                    EMClient.getInstance().pushManager().disableOfflinePush(0, 24);
                }
                return EMClient.getInstance().pushManager().isOfflinePushEnabled() == enable;
            }
        }).setCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                callback.onPostExecute(result);
            }

            @Override
            public void onError(Throwable error) {
                callback.onPostExecute(false);
            }
        });
    }
}
