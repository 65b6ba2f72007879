package app.platform.base.application;

import android.app.Activity;

/**
 * Hears the app come to the foreground (first start), go to the background and come back (re-entry).
 */
public interface ContactEventListener {
    void onForeground(Activity activity);

    void onBackground(Activity activity);

    void onReentry(Activity activity);
}
