package app.language;

import android.content.Context;

import java.util.Locale;

/**
 * The language the app shows its texts in: the locale of the app's configuration.
 */
public class LanguageHelper {
    public static Locale getLanguage(Context context) {
        return context.getResources().getConfiguration().locale;
    }
}
