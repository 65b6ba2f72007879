/* Stand-in for the Tingyun (networkbench) APM agent: pass-through, records nothing. */
package com.networkbench.agent.impl.instrumentation;

import android.view.ViewGroup;

/**
 * One shared instance; every fragment hook, static or not, has an empty body.
 */
public final class NBSFragmentSession {
    private static final NBSFragmentSession INSTANCE = new NBSFragmentSession();

    public static NBSFragmentSession getInstance() {
        return INSTANCE;
    }

    public static void fragmentOnCreateViewBegin(String name, String tag, ViewGroup container) {
    }

    public static void fragmentOnCreateViewEnd(String name, String tag) {
    }

    public static void fragmentOnCreateEnd(String name) {
    }

    public static void fragmentSessionResumeBegin(String name, String tag) {
    }

    public static void fragmentSessionResumeEnd(String name, String tag) {
    }

    public static void fragmentStartEnd(String name, String tag) {
    }

    public static void setUserVisibleHint(boolean visible, String name) {
    }

    public void fragmentSessionPause(String name, Object fragment) {
    }

    public void fragmentSessionStarted(String name, String tag, Object fragment) {
    }
}
