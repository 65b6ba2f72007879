package lib.app.mobile.utils;

import lib.json.GsonProvider;

/**
 * Copies of objects that share nothing with the original.
 */
public class CloneUtils {
    public static Object deepCopy(Object object) {
        return object == null ? null : GsonProvider.getGson().fromJson(GsonProvider.getGson().toJson(object), object.getClass());
    }
}
