/*
 * Scales a byte count by 1024 until it falls below 1024 or reaches terabytes, then prints one
 * decimal in US locale.
 */
package cloud.belrafen;

import java.util.Locale;

/**
 * A byte count for display: 512B, 1.5K, 2.0M, 1.2G.
 */
public class FileSizeFormatter {

    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"K", "M", "G", "T"};
        double value = bytes;
        // It starts at -1 because the loop always runs at least once here: 1536 divides once,
        // giving unit 0 and the text 1.5K.
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
