package common.locale;

import java.util.Locale;

/**
 * The device's own language.
 */
public class LocaleUtils {
    public static String getSystemLanguage() {
        return Locale.getDefault().toString();
    }
}
