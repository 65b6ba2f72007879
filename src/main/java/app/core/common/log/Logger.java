package app.core.common.log;

import android.util.Log;

/**
 * Info and error logging to Logcat.
 */
public class Logger {

    public static void info(String message) {
        Log.i("Logger", String.valueOf(message));
    }

    public static void error(String message) {
        Log.e("Logger", String.valueOf(message));
    }
}
