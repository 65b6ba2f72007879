/*
 * A single shared instance opens a class's group chat, starting the chat screen from the given
 * activity with the class's chat id.
 */
package app.course.chat;

import android.app.Activity;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.chat.ui.ChattingActivity;

/**
 * Opens the chat of a course's class.
 */
public class CourseChatLauncher {
    private static final CourseChatLauncher INSTANCE = new CourseChatLauncher();

    public static CourseChatLauncher getInstance() {
        return INSTANCE;
    }

    public void openClassChat(Activity activity, Clazz clazz, boolean fromCourse) {
        ChattingActivity.startGroupChat(activity, clazz.chatid);
    }
}
