/*
 * Turns a throwable into display text, falling back to its simple class name.
 */
package lib.error;

/**
 * The message to show for an error.
 */
public class ErrorUtils {
    public static String getErrorMessage(Throwable e) {
        // An empty message counts as missing, so new IOException("") gives "IOException".
        if (e.getMessage() != null && !e.getMessage().isEmpty()) {
            return e.getMessage();
        }
        return e.getClass().getSimpleName();
    }

    public static String getMessage(Throwable e) {
        return getErrorMessage(e);
    }
}
