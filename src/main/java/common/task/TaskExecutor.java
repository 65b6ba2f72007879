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

    /** Runs the task on the pool; the returned handle takes the callback. */
    public <T> TaskHandle<T> execute(BackgroundTask<T> task) {
        TaskHandle<T> handle = new TaskHandle<>();
        EXECUTOR.execute(() -> {
            try {
                handle.finish(task.doInBackground(), null);
            } catch (Throwable e) {
                handle.finish(null, e);
            }
        });
        return handle;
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
