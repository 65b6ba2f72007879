package app.base.util;

import android.content.Context;

/**
 * Sizes of the device's screen decorations.
 */
public class ScreenUtils {
    /** The system's status bar height in pixels, 0 when the system names none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
