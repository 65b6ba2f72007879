package app.core.group.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.group.bean.GroupInTopicCache;

/**
 * The last reply of a group's data (its profile, or its pinned topics) per user, for showing it offline.
 */
public class GroupTopicCacheDao {
    private static GroupTopicCacheDao instance;
    private final SharedPreferences store;

    protected GroupTopicCacheDao(Context context, String name) {
        store = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized GroupTopicCacheDao getInstance(Context context) {
        if (instance == null) {
            instance = new GroupTopicCacheDao(context, "group_topic_cache");
        }
        return instance;
    }

    /** The cached reply, or null. */
    public GroupInTopicCache get(String puid, String groupId) {
        return read(puid + "/" + groupId);
    }

    /** Keeps the reply under the user and the group; type tells what it is (1: the group's own data). */
    public void save(String groupId, String circleId, int type, String puid, String content) {
        write(puid + "/" + groupId, content);
    }

    protected GroupInTopicCache read(String key) {
        String content = store.getString(key, null);
        if (content == null) {
            return null;
        }
        GroupInTopicCache cache = new GroupInTopicCache();
        cache.setCacheContent(content);
        return cache;
    }

    protected void write(String key, String content) {
        store.edit().putString(key, content).apply();
    }
}
