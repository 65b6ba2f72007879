package app.core.mobile.common.text;

/**
 * Short display of a count: as it is below 10000, else in units of 10000 (万) with one decimal.
 */
public class CountFormatter {
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        String text = String.format(java.util.Locale.US, "%.1f", count / 10000f);
        return (text.endsWith(".0") ? text.substring(0, text.length() - 2) : text) + "万";
    }
}
