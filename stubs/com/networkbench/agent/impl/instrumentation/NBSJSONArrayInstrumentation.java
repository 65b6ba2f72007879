/* Stand-in for the Tingyun (networkbench) APM agent: pass-through, records nothing. */
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONArray;

public final class NBSJSONArrayInstrumentation {
    public static String toString(JSONArray array) {
        return array.toString();
    }
}
