package common.task;

/**
 * Work that TaskExecutor runs off the main thread.
 */
public interface BackgroundTask<T> {
    T doInBackground();
}
