/*
 * Holds one Gson, built at class load and shared by callers.
 */
package lib.json;

import com.google.gson.Gson;

/**
 * The app's shared Gson.
 */
public class GsonProvider {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
