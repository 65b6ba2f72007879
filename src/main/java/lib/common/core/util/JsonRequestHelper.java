package lib.common.core.util;

import android.content.Context;

/**
 * Sizes of list pages.
 */
public class JsonRequestHelper {
    /** The height of one page of a list, that is of the screen, in pixels. */
    public static int getPageCount(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
