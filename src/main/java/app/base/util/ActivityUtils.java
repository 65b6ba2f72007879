package app.base.util;

import android.app.Activity;
import android.content.Context;

public class ActivityUtils {
    /** True when there is no activity, or it is finishing or destroyed. */
    public static boolean isDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }
}
