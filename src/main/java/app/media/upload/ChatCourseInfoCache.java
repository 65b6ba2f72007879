package app.media.upload;

import android.content.Context;

import com.elnoren.mobile.chat.ChatCourseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The course info of course chat groups seen in this run, by chat id.
 */
public class ChatCourseInfoCache {
    private static ChatCourseInfoCache instance;
    private final Map<String, ChatCourseInfo> infos = new HashMap<>();

    public static synchronized ChatCourseInfoCache getInstance(Context context) {
        if (instance == null) {
            instance = new ChatCourseInfoCache();
        }
        return instance;
    }

    public synchronized ChatCourseInfo get(String chatId) {
        return infos.get(chatId);
    }
}
