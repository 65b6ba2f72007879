package app.media.upload;

import android.content.Context;

import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

/**
 * Whether the user may send to a conversation now: in a group muted by its owner (silent) only the owner and admins
 * may.
 */
public class ChatPermissionChecker {
    private static ChatPermissionChecker instance;

    public interface PermissionListener {
        /** Sending is allowed; manager: a group rule applies, with its interval and message. */
        void onResult(boolean manager, int interval, String msg);

        /** Sending is not allowed; manager: a group rule refused it, msg says why. */
        void onRejected(boolean manager, String msg);

        void onSkipped(boolean manager, String msg);
    }

    public static synchronized ChatPermissionChecker getInstance(Context context) {
        if (instance == null) {
            instance = new ChatPermissionChecker();
        }
        return instance;
    }

    public void checkPermission(String conversationId, PermissionListener listener) {
        EMGroup group = EMClient.getInstance().groupManager().getGroup(conversationId);
        String uid = AccountManager.getInstance().getAccount().getUid();
        if (group != null && ChatManager.isSilent(group) && !group.getOwner().equals(uid) && !ChatManager.isAdmin(group, uid)) {
            listener.onRejected(true, "群主已开启全员禁言");
        } else {
            listener.onResult(false, 0, null);
        }
    }
}
