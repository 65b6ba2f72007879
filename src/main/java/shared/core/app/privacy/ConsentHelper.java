/*
 * grantConsent records the accepted flag in the "privacy" preferences, then calls the optional
 * callback.
 */
package shared.core.app.privacy;

import android.content.Context;

/**
 * Records the user's consent to the privacy policy.
 */
public class ConsentHelper {
    public static final String PREFS = "privacy";
    public static final String KEY_ACCEPTED = "policy_accepted";

    public interface ConsentCallback {
        void onGranted();
    }

    public static void grantConsent(Context context, ConsentCallback callback) {
        // apply writes in the background, but reads of these preferences in this process already
        // see true.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ACCEPTED, true).apply();
        if (callback != null) {
            callback.onGranted();
        }
    }
}
