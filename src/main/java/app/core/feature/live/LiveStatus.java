package app.core.feature.live;

/**
 * Whether this device is pushing a live stream now.
 */
public class LiveStatus {
    private static volatile boolean streaming;

    public static void setStreaming(boolean streaming) {
        LiveStatus.streaming = streaming;
    }
}
