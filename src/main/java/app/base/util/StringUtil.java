package app.base.util;

/** Text helpers. */
public class StringUtil {

    public static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
