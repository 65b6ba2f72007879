package app.core.common.error;

public class ErrorUtils {

    /** The throwable's message, or its class name when it has none. */
    public static String getErrorMessage(Throwable e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }
}
