/*
 * Calls onSwipe for a fling that moves mostly rightward and fast enough; a subclass supplies
 * onSwipe and the listener is handed to a GestureDetector.
 */
package app.common.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Hears a swipe from left to right (to close a screen).
 */
public abstract class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final int minVelocity;

    public SwipeGestureListener(Context context) {
        // Density-scaled minimum fling speed from the platform, read once at construction.
        minVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public abstract void onSwipe();

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Needs a start event, rightward travel of more than twice the vertical travel, and
        // horizontal speed above the minimum: dx 200 with dy 80 passes (200 > 160), while dy 120
        // fails (200 < 240).
        if (e1 != null && e2.getX() - e1.getX() > Math.abs(e2.getY() - e1.getY()) * 2 && velocityX > minVelocity) {
            onSwipe();
            // Returning true consumes the fling; any other fling returns false and is left to
            // other handlers.
            return true;
        }
        return false;
    }
}
