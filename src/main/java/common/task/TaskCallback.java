package common.task;

/**
 * Hears, on the main thread, the result of a task that TaskExecutor ran.
 */
public interface TaskCallback<T> {
    void onComplete(T result);

    void onError(Throwable e);
}
