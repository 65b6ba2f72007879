package app.platform.base.application;

import android.app.Activity;

/**
 * A ContactEventListener that does nothing; override the events needed.
 */
public class AppStateCallbackAdapter implements ContactEventListener {
    @Override
    public void onForeground(Activity activity) {
    }

    @Override
    public void onBackground(Activity activity) {
    }

    @Override
    public void onReentry(Activity activity) {
    }
}
