package common.task;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.os.Looper;

/**
 * A task started by TaskExecutor.execute: its callback hears the result on the main thread, also when
 * it is set after the task has ended.
 */
public class TaskHandle<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private boolean done;
    private T result;
    private Throwable error;
    private TaskCallback<T> callback;

    void finish(T result, Throwable error) {
        MAIN.post(() -> {
            this.done = true;
            this.result = result;
            this.error = error;
            deliver();
        });
    }

    /** Call on the main thread. */
    public TaskHandle<T> setCallback(TaskCallback<T> callback) {
        this.callback = callback;
        deliver();
        return this;
    }

    /** Like setCallback, but nothing is delivered once the owner is destroyed. */
    public TaskHandle<T> observe(LifecycleOwner owner, TaskCallback<T> callback) {
        return setCallback(new TaskCallback<T>() {
            @Override
            public void onComplete(T result) {
                if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    callback.onComplete(result);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    callback.onError(error);
                }
            }
        });
    }

    private void deliver() {
        if (!done || callback == null) {
            return;
        }
        TaskCallback<T> target = callback;
        callback = null;
        if (error != null) {
            target.onError(error);
        } else {
            target.onComplete(result);
        }
    }
}
