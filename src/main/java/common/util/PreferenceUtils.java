/*
 * Thin helpers over SharedPreferences. Every method uses the private file named by DEFAULT, except
 * the getInt and putInt overloads that take a file name. Writes go through apply, so they reach
 * memory at once and reach disk later.
 */
package common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values of a named preference file, or of the app's default one.
 */
public class PreferenceUtils {
    private static final String DEFAULT = "preferences";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(DEFAULT, Context.MODE_PRIVATE);
    }

    /** The value of the key, of the type of defValue (Boolean, Long, Integer or String). */
    public static Object get(Context context, String key, Object defValue) {
        // Reads from the whole map, so the stored value comes back with whatever type it was saved
        // as; defValue is used only when the key is absent.
        Object value = prefs(context).getAll().get(key);
        return value != null ? value : defValue;
    }

    /**
     * Stores by the value's runtime type: Boolean, Long and Integer keep their types, and anything
     * else is stored as its String.valueOf text, so a Double is saved as a string and a null value
     * as "null".
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * getString and getInt throw ClassCastException if the key holds another type, for example an
     * Integer written by put.
     */
    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String name, String key, int defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void putInt(Context context, String name, String key, int value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
