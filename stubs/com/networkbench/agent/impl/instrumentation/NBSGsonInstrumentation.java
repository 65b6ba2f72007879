/* Stand-in for the Tingyun (networkbench) APM agent: pass-through, records nothing. */
package com.networkbench.agent.impl.instrumentation;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Each call forwards to the given Gson; its exceptions pass through unchanged.
 */
public final class NBSGsonInstrumentation {
    public static <T> T fromJson(Gson gson, String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(Gson gson, String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(Gson gson, com.google.gson.stream.JsonReader reader, Type type) {
        return gson.fromJson(reader, type);
    }

    public static String toJson(Gson gson, Object src) {
        return gson.toJson(src);
    }
}
