/*
 * Runs a listener's onTick repeatedly on the main thread: start posts a self-reposting runnable,
 * and stop removes it. One shared instance keeps the listener and the interval.
 */
package base.app.study.face.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks on the main thread every interval (ms) while started, to time face checks.
 */
public class FaceCheckTimer {
    private static final FaceCheckTimer INSTANCE = new FaceCheckTimer();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval;
    private OnTickListener listener;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Reposts only while a listener is set, and reads interval each time, so setInterval
            // takes effect from the next tick.
            if (listener != null) {
                listener.onTick();
                handler.postDelayed(this, interval);
            }
        }
    };

    public static FaceCheckTimer getInstance() {
        return INSTANCE;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void start(OnTickListener listener) {
        // Stopping first leaves a single pending tick chain.
        stop();
        this.listener = listener;
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        listener = null;
        handler.removeCallbacks(tick);
    }

    public interface OnTickListener {
        void onTick();
    }
}
