/*
 * Reads the saved privacy consent flag and keeps one process-wide dialog listener in a static
 * field.
 */
package com.elnoren.mobile.activity;

import android.content.Context;

import shared.core.app.privacy.ConsentHelper;
import shared.core.app.privacy.PrivacyDialogListener;

public class PrivacyPolicyHelper {
    private static PrivacyDialogListener dialogListener;

    public static boolean isPolicyAccepted(Context context) {
        // Returns false when the flag was never stored, so a fresh install counts as not accepted.
        return context.getSharedPreferences(ConsentHelper.PREFS, Context.MODE_PRIVATE)
                .getBoolean(ConsentHelper.KEY_ACCEPTED, false);
    }

    /** The privacy dialog reports agree and disagree to the listener bound last. */
    public static void bindDialogListener(Context context, PrivacyDialogListener listener) {
        // Replaces any earlier listener, which the static field holds for the life of the process.
        dialogListener = listener;
    }

    public static PrivacyDialogListener getDialogListener() {
        return dialogListener;
    }
}
