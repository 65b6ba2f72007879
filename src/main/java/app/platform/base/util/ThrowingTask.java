package app.platform.base.util;

/**
 * Work that may throw anything.
 */
public interface ThrowingTask<T> {
    T run() throws Throwable;
}
