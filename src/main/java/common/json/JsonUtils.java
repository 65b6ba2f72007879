package common.json;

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
}
