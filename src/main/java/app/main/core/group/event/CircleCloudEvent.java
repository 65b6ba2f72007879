package app.main.core.group.event;

/**
 * Posted when a group's cloud disk entry is shown (1) or hidden (0).
 */
public class CircleCloudEvent {
    public final int status;

    public CircleCloudEvent(int status) {
        this.status = status;
    }
}
