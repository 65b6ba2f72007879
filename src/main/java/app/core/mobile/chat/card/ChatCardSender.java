package app.core.mobile.chat.card;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.chat.ChatCourseInfo;

import app.core.mobile.message.ChatNavigator;

/**
 * Sends a course card to a user: the chat screen (by class name) takes the card under "courseInfo".
 */
public class ChatCardSender {
    private final Context context;

    private ChatCardSender(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ChatCardSender getInstance(Context context) {
        return new ChatCardSender(context);
    }

    public void send(String uid, String puid, ChatCourseInfo course) {
        context.startActivity(new Intent().setClassName(context, ChatNavigator.CHAT_SCREEN)
                .putExtra("userId", uid).putExtra("puid", puid).putExtra("courseInfo", course)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
