/* Stand-in for the Tingyun (networkbench) APM agent: pass-through, records nothing. */
package com.networkbench.agent.impl.instrumentation;

public final class NBSAppInstrumentation {
    public static void activityCreateEndIns() {
    }

    public static void activityRestartBeginIns(String name) {
    }

    public static void activityRestartEndIns() {
    }

    public static void activityResumeBeginIns(String name) {
    }

    public static void activityResumeEndIns() {
    }

    public static void activityStartEndIns() {
    }
}
