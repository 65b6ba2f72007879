package common.task;

/**
 * Receives the result of a background task on the main thread.
 */
public interface TaskCallback<T> {
    void onComplete(T result);

    void onError(Throwable e);
}
