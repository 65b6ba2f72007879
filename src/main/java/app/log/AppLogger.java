/*
 * Static facade over the Logger library, which writes through one AndroidLogAdapter built from the
 * current tag and prettyPrint. Every log method returns at once when disabled is set. In pretty
 * mode a method sets a one-shot tag with Logger.t and logs at its level. In plain mode it puts the
 * caller's stack frame before the message and calls Logger.log. setTag and setPrettyPrint rebuild
 * the adapter, while assigning the public fields directly leaves the old format in use.
 */
package app.log;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class AppLogger {

    public static final String defaultTag = "CX-LOG";
    public static String tag = defaultTag;
    public static boolean prettyPrint = true;
    public static boolean disabled = false;

    static {
        // Runs when the class loads, so the first log call already has an adapter built from the
        // initial tag and pretty setting.
        Logger.addLogAdapter(new AndroidLogAdapter(newFormatBuilder().build()));
    }

    public static void setPrettyPrint(boolean value) {
        prettyPrint = value;
        // The old adapter is cleared before the new one is added, since Logger hands each message
        // to every adapter and would otherwise print it twice.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter(newFormatBuilder().build()));
    }

    /**
     * Nothing in this class clears the flag, so once this is called logging stays off while the
     * class is loaded.
     */
    public static void disable() {
        disabled = true;
    }

    public static void logInfo(@Nullable String message) {
        if (disabled) {
            return;
        }
        logInfoWithTag(tag, message);
    }

    public static void logVerboseWithTag(@Nullable String overrideTag, @Nullable String message) {
        if (disabled) {
            return;
        }
        if (overrideTag == null) {
            overrideTag = tag;
        }

        // Logger.t tags only the next call, and the trailing Logger.t(tag) puts the default tag
        // back for whichever call comes next. Plain mode skips the box and puts the caller's frame
        // first instead.
        if (prettyPrint) {
            Logger.t(overrideTag);
            Logger.v(message);
            Logger.t(tag);
        } else {
            String line = callerPrefix() + message;
            Logger.log(Logger.VERBOSE, overrideTag, line, null);
        }


    }

    public static void setTag(@Nullable String value) {
        // A null value resets to CX-LOG. The adapter is rebuilt because the tag is fixed into its
        // format strategy.
        tag = value == null ? defaultTag : value;
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter(newFormatBuilder().build()));
    }

    public static void logVerbose(@Nullable String message) {
        if (disabled) {
            return;
        }
        logVerboseWithTag(tag, message);
    }

    public static void logWarn(@Nullable String message) {
        if (disabled) {
            return;
        }
        logWarnWithTag(tag, message);
    }

    /**
     * Pretty print xml
     *
     * @param message xml
     */
    public static void logXml(@Nullable String message) {
        if (disabled) {
            return;
        }

        // Without pretty print the XML is logged unformatted at debug level under the default tag.
        if (prettyPrint) {
            Logger.xml(message);
        } else {
            logDebug(message);
        }
    }

    public static void logError(@Nullable String message) {
        if (disabled) {
            return;
        }
        logErrorWithTag(tag, message);
    }

    public static void logInfoWithTag(@Nullable String overrideTag, @Nullable String message) {

        if (disabled) {
            return;
        }

        if (overrideTag == null) {
            overrideTag = tag;
        }

        if (prettyPrint) {
            Logger.t(overrideTag);
            Logger.i(message);
            Logger.t(tag);
        } else {
            String line = callerPrefix() + message;
            Logger.log(Logger.INFO, overrideTag, line, null);
        }
    }


    @NonNull
    public static PrettyFormatStrategy.Builder newFormatBuilder() {
        // Thread info and two method lines come only in pretty mode. Plain mode shows no method
        // lines, and callerPrefix gives the location instead.
        return PrettyFormatStrategy.newBuilder()
                .showThreadInfo(prettyPrint)
                .methodCount(prettyPrint ? 2 : 0)
                .methodOffset(0)
                .tag(tag);
    }

    public static void logErrorWithTag(@Nullable String overrideTag, @Nullable String message) {

        if (disabled) {
            return;
        }

        if (overrideTag == null) {
            overrideTag = tag;
        }

        if (prettyPrint) {
            Logger.t(overrideTag);
            Logger.e(message);
            Logger.t(tag);
        } else {
            String line = callerPrefix() + message;
            Logger.log(Logger.ERROR, overrideTag, line, null);
        }
    }

    public static void logWarnWithTag(@Nullable String overrideTag, @Nullable String message) {
        if (disabled) {
            return;
        }

        if (overrideTag == null) {
            overrideTag = tag;
        }

        if (prettyPrint) {
            Logger.t(overrideTag);
            Logger.w(message);
            Logger.t(tag);
        } else {
            String line = callerPrefix() + message;
            Logger.log(Logger.WARN, overrideTag, line, null);
        }

    }


    /**
     * Pretty print json
     *
     * @param message json
     */
    public static void logJson(@Nullable String message) {
        if (disabled) {
            return;
        }
        if (prettyPrint) {
            Logger.json(message);
        } else {
            logDebug(message);
        }
    }

    public static void logDebug(@Nullable String message) {
        if (disabled) {
            return;
        }
        logDebugWithTag(tag, message);
    }


    public static String getStackElement(int index) {


        StackTraceElement[] traceElements = null;
        try {
            traceElements = Thread.currentThread().getStackTrace();
            // Gives the frame at index, or "" when the trace is shorter or cannot be read; index 3
            // needs at least four frames. The lowest frames belong to the trace call itself.
            return traceElements != null && traceElements.length >= index + 1 ? traceElements[index].toString() : "";
        } catch (Throwable t) {
            return "";
        }
    }

    public static String callerPrefix() {
        // Reports the first frame outside this class that follows the log methods, whatever the
        // number of wrappers between a public log method and this call.
        try {
            StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
            boolean inLogger = false;
            // Frames before the first AppLogger frame, such as the getStackTrace call, are skipped
            // because inLogger is still false. Trace: MyActivity.onCreate → logWarn →
            // logWarnWithTag → callerPrefix yields the MyActivity.onCreate frame.
            for (StackTraceElement element : traceElements) {
                if (AppLogger.class.getName().equals(element.getClassName())) {
                    inLogger = true;
                } else if (inLogger) {
                    return "[" + element.toString() + "]";
                }
            }
        } catch (Throwable t) {
            // Trace unavailable; fall through to an empty prefix.
        }
        // "[]" is the result when no frame follows the AppLogger frames or the trace fails.
        return "[]";
    }


    public static void logDebugWithTag(@Nullable String overrideTag, @Nullable String message) {
        if (disabled) {
            return;
        }

        if (overrideTag == null) {
            overrideTag = tag;
        }

        if (prettyPrint) {
            Logger.t(overrideTag);
            Logger.d(message);
            Logger.t(tag);
        } else {
            String line = callerPrefix() + message;
            Logger.log(Logger.DEBUG, overrideTag, line, null);
        }
    }


}
