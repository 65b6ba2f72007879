package app.core.mobile.message.ui;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the message center.
 */
public class MessageCenter {
    public static final String SCREEN = "com.elnoren.mobile.message.ui.MessageCenterActivity";

    public static void open(Context context) {
        context.startActivity(new Intent().setClassName(context, SCREEN));
    }
}
