package app.mine;

import android.content.Context;

/**
 * Values of the Me pages kept on this device by key.
 */
public class AvatarStore {
    private static final String PREFS = "mine_store";

    public static void save(Context context, String key, String data) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, data).apply();
    }

    public static String get(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }
}
