package common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a task on a shared background thread pool.
 */
public class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private Callable<?> callable;

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public static TaskExecutor newInstance() {
        return new TaskExecutor();
    }

    public TaskExecutor setCallable(Callable<?> callable) {
        this.callable = callable;
        return this;
    }

    public <T> TaskExecutor wrap(BackgroundTask<T> task) {
        return newInstance().setCallable(task::doInBackground);
    }

    /** Runs the task in the background; its result or error goes to the callback set on the returned task. */
    public <T> Task<T> execute(BackgroundTask<T> task) {
        Task<T> handle = new Task<>();
        EXECUTOR.execute(() -> {
            try {
                handle.finish(task.doInBackground(), null);
            } catch (Throwable e) {
                handle.finish(null, e);
            }
        });
        return handle;
    }

    public <T> Task<T> submit(BackgroundTask<T> task) {
        return execute(task);
    }

    /** A running task: the callback gets its outcome on the main thread, whether set before or after it ends. */
    public static class Task<T> {
        private boolean done;
        private T result;
        private Throwable error;
        private TaskCallback<T> callback;

        public synchronized Task<T> setCallback(TaskCallback<T> callback) {
            this.callback = callback;
            deliver();
            return this;
        }

        private synchronized void finish(T result, Throwable error) {
            this.result = result;
            this.error = error;
            done = true;
            deliver();
        }

        private void deliver() {
            if (!done || callback == null) {
                return;
            }
            TaskCallback<T> target = callback;
            T value = result;
            Throwable failure = error;
            callback = null;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (failure != null) {
                    target.onError(failure);
                } else {
                    target.onComplete(value);
                }
            });
        }
    }

    public void execute() {
        final Callable<?> task = callable;
        EXECUTOR.execute(() -> {
            try {
                task.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** Runs the wrapped task and hands its result (or what it threw) to the callback on the main thread. */
    @SuppressWarnings("unchecked")
    public void subscribe(TaskCallback callback) {
        final Callable<?> task = callable;
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                Object result = task.call();
                main.post(() -> callback.onComplete(result));
            } catch (Throwable e) {
                main.post(() -> callback.onError(e));
            }
        });
    }
}
