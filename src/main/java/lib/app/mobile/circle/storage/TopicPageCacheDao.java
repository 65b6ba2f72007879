package lib.app.mobile.circle.storage;

import android.content.Context;

import com.elnoren.mobile.group.bean.GroupInTopicCache;

import app.core.group.cache.GroupTopicCacheDao;

/**
 * Each page of a group's topic list as last loaded, per user and page index ("0" the first), for paging offline.
 */
public class TopicPageCacheDao extends GroupTopicCacheDao {
    private static TopicPageCacheDao instance;

    private TopicPageCacheDao(Context context) {
        super(context, "topic_page_cache");
    }

    public static synchronized TopicPageCacheDao getInstance(Context context) {
        if (instance == null) {
            instance = new TopicPageCacheDao(context);
        }
        return instance;
    }

    public GroupInTopicCache get(String puid, String groupId, String page) {
        return read(puid + "/" + groupId + "/" + page);
    }

    @Override
    public void save(String groupId, String circleId, int page, String puid, String content) {
        write(puid + "/" + groupId + "/" + page, content);
    }
}
