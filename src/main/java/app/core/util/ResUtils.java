package app.core.util;

import android.content.Context;

/**
 * Resource lookups by name.
 */
public class ResUtils {
    /** The id of the raw resource with the name; 0 when there is none. */
    public static int getRawId(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }
}
