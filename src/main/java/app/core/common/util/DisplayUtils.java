/*
 * Converts dp and sp to whole pixels with the context's display metrics and reads the screen width
 * in pixels.
 */
package app.core.common.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen-size conversions.
 */
public class DisplayUtils {
    /**
     * The float result is cut toward zero: 3dp at density 2.625 is 7.875, returned as 7.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        // Uses the sp unit, so the user's font scale enters the result.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The spacing between list blocks: 8dp. */
    public static int getSpacing(Context context) {
        return dpToPx(context, 8);
    }
}
