package common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the caller's thread; what it throws is logged.
 */
public class AsyncTaskRunner {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(ThrowingRunnable runnable) {
        EXECUTOR.execute(() -> {
            try {
                runnable.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }
}
