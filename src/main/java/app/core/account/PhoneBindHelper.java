package app.core.account;

import android.content.Context;
import android.content.Intent;

/**
 * Asks an account without a phone number to bind one before it posts.
 */
public class PhoneBindHelper {
    private static final String BIND_SCREEN = "com.elnoren.mobile.settings.BindPhoneActivity";

    public static void showBindPhone(Context context) {
        Intent intent = new Intent().setClassName(context, BIND_SCREEN);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
