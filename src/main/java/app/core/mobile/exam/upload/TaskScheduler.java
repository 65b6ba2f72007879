package app.core.mobile.exam.upload;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs upload tasks on a pool of at most maxThreads threads.
 */
public class TaskScheduler {
    private final ExecutorService executor;

    public TaskScheduler(int maxThreads) {
        executor = Executors.newFixedThreadPool(maxThreads);
    }

    /** False when the pool takes no more tasks. */
    public boolean schedule(Runnable task) {
        try {
            executor.execute(task);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }
}
