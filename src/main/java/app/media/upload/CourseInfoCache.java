package app.media.upload;

import android.content.Context;

import com.elnoren.mobile.chat.ChatCourseInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The course that a chat is about, by its conversation: a one-to-one chat's partner, a course chat group's id.
 */
public class CourseInfoCache {
    private static CourseInfoCache instance;
    private final Map<String, ChatCourseInfo> infos = new ConcurrentHashMap<>();

    public static synchronized CourseInfoCache getInstance(Context context) {
        if (instance == null) {
            instance = new CourseInfoCache();
        }
        return instance;
    }

    public void putCourseInfo(String partnerId, ChatCourseInfo info) {
        infos.put(partnerId, info);
    }

    public ChatCourseInfo getCourseInfo(String partnerId) {
        return partnerId != null ? infos.get(partnerId) : null;
    }
}
