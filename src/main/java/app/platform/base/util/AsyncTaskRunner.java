package app.platform.base.util;

/**
 * Runs tasks that may throw.
 */
public class AsyncTaskRunner {
    /** Runs the task on the calling thread; if it throws, returns the default value instead. */
    public static <T> T runOrDefault(T defaultValue, ThrowingTask<T> task) {
        try {
            return task.run();
        } catch (Throwable e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
}
