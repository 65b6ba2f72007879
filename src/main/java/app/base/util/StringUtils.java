/*
 * Null-safe string checks plus network-state queries on ConnectivityManager's active network. Null
 * strings count as empty and blank. The Wi-Fi and mobile checks share one helper, which requires a
 * connected active network of the given type.
 */
package app.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Collection;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isHttpUrl(String s) {
        return s != null && s.regionMatches(true, 0, "http://", 0, 7);
    }

    public static boolean isHttpsUrl(String s) {
        return s != null && s.regionMatches(true, 0, "https://", 0, 8);
    }

    public static boolean hasText(String s) {
        return !isBlank(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Connected through Wi-Fi. */
    public static boolean isWifi(Context context) {
        return isNetworkType(context, ConnectivityManager.TYPE_WIFI);
    }

    /** Connected through mobile data. */
    public static boolean isMobile(Context context) {
        return isNetworkType(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isNetworkType(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Gives false when there is no service or no active network, or when the active network is
        // of another type.
        return info != null && info.isConnected() && info.getType() == type;
    }

    public static boolean hasItems(Collection<?> c) {
        return c != null && !c.isEmpty();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // True for a connected active network of any type; false when there is no active network.
        return info != null && info.isConnected();
    }
}
