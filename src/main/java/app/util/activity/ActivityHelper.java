package app.util.activity;

import android.app.Activity;

public class ActivityHelper {

    public static void prepareActivity(Activity activity) {
    }

    /** Closes the activity, sliding it out to the right. */
    public static void finishWithAnimation(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }

    public void reset() {
    }

}
