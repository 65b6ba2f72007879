/*
 * Keeps a connection alive by sending a newline as a ping on a fixed schedule and treating any
 * incoming frame as a sign the server is alive. start creates a single-thread scheduler that calls
 * beat every pingInterval ms, after a first delay of the same length. handleFrame, called for each
 * received frame, clears the waiting flag and the missed count under the same lock that beat uses.
 * When two beats in a row find the previous ping still unanswered, or a send fails, the beater
 * stops itself and calls the timeout listener, which must be set before start.
 */
package stomp.heartbeat;

import android.text.TextUtils;

import app.core.common.log.Logger2;
import app.core.study.net.websocket.client.Connection;
import stomp.frame.Frame;
import stomp.frame.StompCommand;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HeartBeater {

    private static final String TAG = "b";

    private ScheduledThreadPoolExecutor executor;
    private Connection connection;
    private long pingInterval = 10000L; // ms
    private long pongTimeout = 10000L; // ms
    private TimeoutListener listener;
    private volatile int missedPongs = 0;
    private volatile boolean waitingPong;
    private boolean running;


    public HeartBeater(Connection connection) {
        this.connection = connection;
    }

    public void setTimeoutListener(TimeoutListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Resets the waiting flag and missed count and builds a fresh executor, so a stopped beater
     * can be started again.
     */
    public void start() {
        running = true;
        waitingPong = false;
        missedPongs = 0;
        executor = new ScheduledThreadPoolExecutor(1);
        executor.scheduleAtFixedRate(new HeartBeatTask(), pingInterval, pingInterval, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        executor = null;
        running = false;
    }

    /**
     * Takes "x,y" as ping interval and pong timeout in ms, for example "5000,5000". Anything other
     * than exactly two parsable numbers keeps the old values. The new interval takes effect only
     * at the next start, because start reads pingInterval when it schedules the task.
     */
    public void configure(String beats) {
        if (!TextUtils.isEmpty(beats)) {

            String[] array = beats.split(",");

            if (array.length == 2) {
                try {
                    long cx = Long.parseLong(array[0]);
                    long cy = Long.parseLong(array[1]);
                    pingInterval = cx;
                    pongTimeout = cy;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the scheduler thread. Checking and setting the waiting flag happen under the lock,
     * so a frame handled at the same moment can't be lost between them. For example, the first
     * beat sets waiting, the second counts one miss and pings again, and the third reaches two and
     * times out.
     */
    private void beat() {
        synchronized (this) {
            if (waitingPong) {
                Logger2.log(TAG, "receive pong timeout");
                //pong timeout
                if (++missedPongs >= 2) {
                    stop();
                    listener.onTimeout();
                    return;
                }
            }
            waitingPong = true;
        }

        Logger2.log(TAG, "send ping");
        if (!connection.send("\n")) {
            Logger2.log(TAG, "send ping fail");
            stop();
            listener.onTimeout();
        }
    }

    /**
     * No matter which frame is received from the server, mark waitingPong false.
     *
     * @param frame in stomp
     * @return false if the frame is a pong, true otherwise
     */
    public boolean handleFrame(Frame frame) {

        // Any frame resets the counters before its command is inspected, so regular traffic also
        // counts as a pong.
        synchronized (this) {
            waitingPong = false;
            missedPongs = 0;
        }
        String command = frame.getCommand().getValue();

        // A lone heartbeat newline parses as UNKNOWN because FrameParser returns UNKNOWN for blank
        // text. Such frames are treated as pongs and reported as not to be passed on.
        if (StompCommand.UNKNOWN.getValue().equals(command)) {
            Logger2.log(TAG, "receive pong msg success");
            return false;
        }
        return true;
    }

    private class HeartBeatTask implements Runnable {

        @Override
        public void run() {
            beat();
        }
    }
}
