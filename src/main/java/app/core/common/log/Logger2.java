/*
 * Static wrappers over Android's Log: methods without a tag write under "Logger2", and every
 * message passes through String.valueOf, so a null message is logged as the text null.
 */
package app.core.common.log;

import android.util.Log;

/**
 * Debug logging to Logcat.
 */
public class Logger2 {

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * Gives the same output as printWithTag and debug with a tag: debug level under the given tag.
     */
    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void log(String message) {
        Log.d("Logger2", String.valueOf(message));
    }

    public static void info(String message) {
        Log.i("Logger2", String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d("Logger2", String.valueOf(message));
    }

    public static void error(String message) {
        Log.e("Logger2", String.valueOf(message));
    }

    public static void print(String message) {
        Log.d("Logger2", String.valueOf(message));
    }

    public static void printWithTag(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * Same as error with a tag: error level under the given tag.
     */
    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
