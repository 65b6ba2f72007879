package e.g.h.w;

/**
 * Conversions of loosely typed values.
 */
public class ObjectUtils {
    /** The value as an int: numbers as they are, text parsed; 0 when it is null or not a number. */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
