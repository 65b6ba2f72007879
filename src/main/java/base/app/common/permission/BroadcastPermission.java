package base.app.common.permission;

import android.content.Context;

/**
 * The permission that the app's own broadcasts are sent and received with.
 */
public class BroadcastPermission {
    public static String get(Context context) {
        return context.getPackageName() + ".permission.BROADCAST";
    }
}
