/*
 * Null-tolerant string helpers in which null counts as empty, and isBlank also treats
 * whitespace-only text as blank.
 */
package app.base.util;

/** Text helpers. */
public class StringUtil {

    public static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
