/*
 * Starts a user's chat screen or profile screen from any Context, passing the user's ids from the
 * UserProfile as intent extras. Callers share the one instance from getInstance.
 */
package app.core.mobile.message;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.mine.PersonalInfoActivity;

/**
 * Opens a user's chat or profile page.
 */
public class ChatNavigator {
    private static final ChatNavigator INSTANCE = new ChatNavigator();

    public static ChatNavigator getInstance() {
        return INSTANCE;
    }

    /** A single chat with the user. */
    public void open(Context context, UserProfile user) {
        // The uid goes under the key "userId" here, while openUserProfile puts it under "uid"; the
        // chat screen also gets the user's name.
        context.startActivity(new Intent(context, ChattingActivity.class)
                .putExtra("userId", user.getUid()).putExtra("puid", user.getPuid()).putExtra("userName", user.getName()));
    }

    public void openUserProfile(Context context, UserProfile user) {
        context.startActivity(new Intent(context, PersonalInfoActivity.class)
                .putExtra("puid", user.getPuid()).putExtra("uid", user.getUid()));
    }
}
