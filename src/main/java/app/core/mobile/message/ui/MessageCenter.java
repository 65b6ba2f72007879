/*
 * Starts the message center screen from the given Context, with no extras.
 */
package app.core.mobile.message.ui;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.message.ui.MessageCenterActivity;

/**
 * Opens the message center.
 */
public class MessageCenter {
    public static void open(Context context) {
        context.startActivity(new Intent(context, MessageCenterActivity.class));
    }
}
