package common.util;

/**
 * Work that may throw, run by AsyncTaskRunner.
 */
public interface ThrowingRunnable {
    void run() throws Throwable;
}
