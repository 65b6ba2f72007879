/*
 * Keeps one helper per activity, created on the first get with swipe enabled; setSwipeEnabled
 * returns the helper so calls can be chained.
 */
package e.g.t.d.x;

import android.app.Activity;

import java.util.WeakHashMap;

/**
 * A screen's swipe-back-to-close setting.
 */
public class SwipeBackHelper {
    /**
     * Weak keys let an entry go once its activity is collected.
     */
    private static final WeakHashMap<Activity, SwipeBackHelper> HELPERS = new WeakHashMap<>();
    private boolean swipeEnabled = true;

    public static synchronized SwipeBackHelper get(Activity activity) {
        SwipeBackHelper helper = HELPERS.get(activity);
        if (helper == null) {
            helper = new SwipeBackHelper();
            HELPERS.put(activity, helper);
        }
        return helper;
    }

    public SwipeBackHelper setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        return this;
    }

}
