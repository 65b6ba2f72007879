package app.util;

/**
 * Hears that an operation succeeded, with its result.
 */
public interface ResultCallback2<T> {
    void onSuccess(T result);
}
