/*
 * Hands out one cached thread pool, created when the class loads, that starts threads on demand
 * and reuses idle ones.
 */
package app.core.mobile.common;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's shared background thread pool.
 */
public class ThreadPools {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
