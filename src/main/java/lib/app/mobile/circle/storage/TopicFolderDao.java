package lib.app.mobile.circle.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The topic folders that a user keeps on the device, by folder id.
 */
public class TopicFolderDao {
    private final SharedPreferences store;

    private TopicFolderDao(Context context, String uid) {
        store = context.getApplicationContext().getSharedPreferences("topic_folders_" + uid, Context.MODE_PRIVATE);
    }

    public static TopicFolderDao getInstance(Context context, String uid) {
        return new TopicFolderDao(context, uid);
    }

    public void delete(String folderId) {
        store.edit().remove(folderId).apply();
    }
}
