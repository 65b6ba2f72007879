/*
 * Static helpers: checks of the active network's type through ConnectivityManager, null-or-empty
 * tests for collections and strings (several delegating to StringUtils), and a click debounce.
 * isFastClick keeps the last click time in one static field shared by every caller, so a tap on
 * one button soon after a tap on another also counts as fast.
 */
package com.android.common.utils;

import android.content.Context;
import android.os.SystemClock;

import java.util.Collection;

import app.base.util.StringUtils;

public class CommonUtils {
    private static final long FAST_CLICK_MS = 500;
    private static long lastClickTime;

    /** True for a click within 500 ms of the previous one, which callers drop. */
    public static boolean isWifi(android.content.Context context) {
        // True only when the active network is connected and is Wi-Fi. With no connectivity
        // service or no active network it is false.
        return isNetworkType(context, android.net.ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobile(android.content.Context context) {
        return isNetworkType(context, android.net.ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isNetworkType(android.content.Context context, int type) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == type;
    }

    public static boolean isEmpty(java.util.Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isFastClick() {
        return isFastClick(FAST_CLICK_MS);
    }

    /** True for a click within the given milliseconds of the previous one. */
    public static boolean isFastClick(long interval) {
        // elapsedRealtime is monotonic, so changes to the wall clock cannot make a click look fast
        // or slow.
        long now = SystemClock.elapsedRealtime();
        // The first call finds lastClickTime at 0 and is never fast. The time is updated even on a
        // fast click, so taps 400 ms apart stay fast under the 500 ms default.
        boolean fast = lastClickTime != 0 && now - lastClickTime < interval;
        lastClickTime = now;
        return fast;
    }

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return StringUtils.isNotEmpty(s);
    }

    public static boolean hasItems(Collection<?> c) {
        return StringUtils.hasItems(c);
    }

    public static boolean isNetworkAvailable(Context context) {
        return StringUtils.isNetworkAvailable(context);
    }

    public static boolean isBlank(String s) {
        // trim() makes whitespace-only text such as "  " blank.
        return s == null || s.trim().isEmpty();
    }
}
