package app.core.group.event;

/**
 * Posted when a group's topic review is switched on (1) or off (0).
 */
public class TopicCheckEvent {
    public final int status;

    public TopicCheckEvent(int status) {
        this.status = status;
    }
}
