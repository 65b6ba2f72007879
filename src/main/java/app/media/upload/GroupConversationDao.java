package app.media.upload;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The groups whose chats the chat list shows, by group id: the group's name and its tag ("6" for a learning
 * community, "" otherwise).
 */
public class GroupConversationDao {
    private static GroupConversationDao instance;
    private final SharedPreferences store;

    private GroupConversationDao(Context context) {
        store = context.getApplicationContext().getSharedPreferences("group_conversations", Context.MODE_PRIVATE);
    }

    public static synchronized GroupConversationDao getInstance(Context context) {
        if (instance == null) {
            instance = new GroupConversationDao(context);
        }
        return instance;
    }

    public void update(String groupId, String name, String tag) {
        store.edit().putString(groupId + "/name", name).putString(groupId + "/tag", tag).apply();
    }
}
