/*
 * getLocale picks the app's locale, or else the system's first one; wrapContext returns a new
 * context with that locale, while applyLocale writes it into the activity's own resources.
 */
package e.g.v.v;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The app's language: the locale chosen in the app (the system's when none), applied to a context.
 */
public class LanguageUtils {
    private static Locale appLocale;

    public static Locale getLocale(Context context) {
        // When appLocale is null, the first locale in the configuration's locale list is used.
        return appLocale != null ? appLocale : context.getResources().getConfiguration().getLocales().get(0);
    }

    public static Context wrapContext(Context context) {
        // Copying the configuration leaves the given context's resources unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(getLocale(context));
        return context.createConfigurationContext(configuration);
    }

    public static void applyLocale(Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        configuration.setLocale(getLocale(activity));
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
    }
}
