package app.media.upload;

import com.hyphenate.chat.EMTextMessageBody;

import com.hyphenate.chat.EMMessage;

import com.hyphenate.chat.EMConversation;

import com.elnoren.mobile.chat.ConversationInfo;

import android.text.SpannableString;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import app.core.feature.chat.model.GroupInfo;
import common.async.AsyncCallback;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import contact.sync.ContactManager;

import org.json.JSONObject;

import java.util.List;

/**
 * The app's view of IM groups: their kind and settings (JSON in the group description), names and faces.
 */
public class ConversationDao {
    private static ConversationDao instance;
    private final Context context;

    private ConversationDao(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ConversationDao getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationDao(context);
        }
        return instance;
    }

    /** The course a class chat belongs to, from the group's description; null when it names none. */
    public ChatCourseInfo getChatCourseInfo(GroupInfo group) {
        JSONObject description = ChatManager.description(group == null ? null : group.getEmGroup());
        if (TextUtils.isEmpty(description.optString("courseid"))) {
            return null;
        }
        ChatCourseInfo info = new ChatCourseInfo();
        info.courseid = description.optString("courseid");
        info.coursename = description.optString("coursename");
        info.setClassid(description.optString("classid"));
        info.setChatid(group.getId());
        return info;
    }

    /** A class's group ("groupType" 1). */
    public static boolean isClassGroup(EMGroup group) {
        return ChatManager.description(group).optInt("groupType", 0) == 1;
    }

    /** A unit's default group ("groupType" 2): everyone is in it, nobody invites. */
    public static boolean isDefaultGroup(EMGroup group) {
        return ChatManager.description(group).optInt("groupType", 0) == 2;
    }

    /** The group may be made a one-key group ("oneKeyGroup" 1). */
    public static boolean canOneKeyGroup(EMGroup group) {
        return ChatManager.description(group).optInt("oneKeyGroup", 0) == 1;
    }

    public String getGroupName(EMGroup group) {
        return TextUtils.isEmpty(group.getGroupName()) ? "未命名" : group.getGroupName();
    }

    /** Adds the avatars of the group's first members (4 at most) that are known contacts to pics. */
    public List<String> getGroupPics(EMGroup group, List<String> pics) {
        for (String member : group.getMembers()) {
            if (pics.size() >= 4) {
                break;
            }
            ContactPersonInfo person = ContactManager.getInstance(context).getPersonInfo(member);
            if (person != null && !TextUtils.isEmpty(person.getPic())) {
                pics.add(person.getPic());
            }
        }
        return pics;
    }

    /** Saves the description on the IM server in the background; the callback gets whether it took, on the main thread. */
    public void updateDescription(final String groupId, final JSONObject description, final AsyncCallback callback) {
        TaskExecutor.getInstance().execute(() -> {
            try {
                EMClient.getInstance().groupManager().changeGroupDescription(groupId, description.toString());
                return true;
            } catch (HyphenateException e) {
                return false;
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

    /** The chat's last message as a chat list shows it; null when the chat has no messages. */
    public ConversationInfo getConversation(String conversationId) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        EMMessage last = conversation == null ? null : conversation.getLastMessage();
        if (last == null) {
            return null;
        }
        ConversationInfo info = new ConversationInfo();
        info.setContent(new SpannableString(last.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) last.getBody()).getMessage() : ""));
        info.setLastMsgTime(last.getMsgTime());
        return info;
    }
}
