package common.task;

/**
 * Hears, on the main thread, how a task run by TaskExecutor ended.
 */
public interface TaskCallback<T> {
    void onComplete(T result);

    void onError(Throwable error);
}
