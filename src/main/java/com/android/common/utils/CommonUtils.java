package com.android.common.utils;

import android.os.SystemClock;

public class CommonUtils {
    private static final long FAST_CLICK_MS = 500;
    private static long lastClickTime;

    /** True for a click within 500 ms of the previous one, which callers drop. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < FAST_CLICK_MS;
        lastClickTime = now;
        return fast;
    }
}
