package com.elnoren.mobile.exam.live;

/**
 * The state of the exam's live proctoring stream, which screens that take the camera check.
 */
public class ExamLiveManager {
    public static final LiveState liveState = new LiveState();

    public static class LiveState {
        private volatile boolean running;

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }
    }
}
