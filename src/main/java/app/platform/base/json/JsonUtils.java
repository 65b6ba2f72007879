package app.platform.base.json;

import com.google.gson.Gson;

/**
 * JSON to object through Gson.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    /** Returns null for null text. */
    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
