package app.common.util;

import android.content.Context;

import app.core.common.base.AppContext;

/**
 * Facts about the installed app.
 */
public class AppInfo {
    /** The app's version name from its package, or null when it cannot be read. */
    public static String versionName = readVersionName();

    private static String readVersionName() {
        try {
            Context context = AppContext.getInstance().getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }
}
