/*
 * Turns objects into JSON and reads JSON back with the shared Gson instance; the readers return
 * null instead of throwing on bad input.
 */
package common.json;

import java.lang.reflect.Type;

import lib.json.GsonProvider;

/**
 * Parses JSON with the shared Gson; malformed JSON gives null.
 */
public class JsonUtils {
    public static String toJson(Object src) {
        return GsonProvider.getGson().toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GsonProvider.getGson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GsonProvider.getGson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
