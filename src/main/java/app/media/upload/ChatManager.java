package app.media.upload;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import app.account.AccountListener;
import app.core.feature.chat.model.GroupInfo;
import app.core.mobile.chat.event.ConversationRefreshEvent;

import common.async.AsyncCallback;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;

/**
 * The app's side of the IM service.
 */
public class ChatManager {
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

    private static ChatManager instance;

    public static synchronized ChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /** Signs the IM in now if an account is signed in, and from now on in and out with the account. */
    public void followAccount() {
        EMCallBack done = new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        };
        AccountManager.getInstance().addAccountListener(this, new AccountListener() {
            @Override
            public void onLogin() {
                login(done);
            }

            @Override
            public void onLogout() {
                EMClient.getInstance().logout(true);
            }
        });
        if (!AccountManager.getInstance().isGuest()) {
            login(done);
        }
    }

    /** Signs in to the IM as the signed-in account (its uid). */
    public void login(EMCallBack callback) {
        Account account = AccountManager.getInstance().getAccount();
        if (account == null) {
            callback.onError(201, "not signed in");
            return;
        }
        EMClient.getInstance().login(account.getUid(), account.getUid(), callback);
    }

    public static void saveMessage(EMMessage message) {
        EMClient.getInstance().chatManager().saveMessage(message);
    }

    /** Drops a conversation and its messages from the device. */
    public static void deleteConversation(Context context, String conversationId) {
        EMClient.getInstance().chatManager().deleteConversation(conversationId, true);
    }

    /** Deletes a conversation's messages; the conversation stays, and the screens that show it reload it. */
    public static void clearConversation(Context context, String conversationId) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        if (conversation != null) {
            conversation.clearAllMessages();
            EventBus.getDefault().post(new ConversationRefreshEvent(conversationId));
        }
    }

    public static GroupInfo getGroupCached(String groupId) {
        return GroupCache.getInstance().getGroup(groupId);
    }

    /** 1 when the group asks for read receipts ("showRead" in its description), else 0. */
    public static int getReadReceiptMode(GroupInfo group) {
        return group != null ? description(group.getEmGroup()).optInt("showRead", 0) : 0;
    }

    public static boolean isAdmin(EMGroup group, String uid) {
        return group != null && group.getAdminList().contains(uid);
    }

    /** Assistants are the group's admins. */
    public static boolean isAssistant(EMGroup group, String uid) {
        return isAdmin(group, uid);
    }

    /** Everyone but the owner and admins is muted ("silent": 1 in the description). */
    public static boolean isSilent(EMGroup group) {
        return description(group).optInt("silent", 0) == 1;
    }

    /** The group's invite QR code is on ("showQRCode", on unless set to 0). */
    public static boolean isShowQRCode(EMGroup group) {
        return description(group).optInt("showQRCode", 1) == 1;
    }

    public static boolean isUnnamed(EMGroup group) {
        return TextUtils.isEmpty(group.getGroupName());
    }

    /** The settings the app keeps as JSON in a group's description; empty when there are none. */
    static JSONObject description(EMGroup group) {
        try {
            if (group != null && !TextUtils.isEmpty(group.getDescription())) {
                return new JSONObject(group.getDescription());
            }
        } catch (Exception ignored) {
        }
        return new JSONObject();
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    /** The group as the IM server has it now (kept in the group cache). */
    public static EMGroup fetchGroupFromServer(String groupId) throws HyphenateException {
        EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
        if (group == null) {
            throw new HyphenateException("group not found: " + groupId);
        }
        GroupCache.getInstance().putGroup(group);
        return group;
    }

    /** Whether the signed-in user has joined the chat group. */
    public boolean isGroupJoined(String groupId) {
        return EMClient.getInstance().groupManager().isJoined(groupId);
    }

    /** Whether the user is a member of the IM group. */
    public boolean isInGroup(String groupId) {
        return EMClient.getInstance().groupManager().isJoined(groupId);
    }
}
