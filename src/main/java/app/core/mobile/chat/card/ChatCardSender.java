/*
 * Opens the chat screen for a user with a course card attached, keyed by user id, puid and course.
 */
package app.core.mobile.chat.card;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;

/**
 * Sends a course card to a user: the chat screen takes the card under "courseInfo".
 */
public class ChatCardSender {
    private final Context context;

    private ChatCardSender(Context context) {
        // Only the application context is kept. Starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK, which send adds.
        this.context = context.getApplicationContext();
    }

    public static ChatCardSender getInstance(Context context) {
        // Each call returns a new sender; there is no shared instance.
        return new ChatCardSender(context);
    }

    public void send(String uid, String puid, ChatCourseInfo course) {
        context.startActivity(new Intent(context, ChattingActivity.class)
                .putExtra("userId", uid).putExtra("puid", puid).putExtra("courseInfo", course)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
