package lib.app.mobile.circle.event;

/**
 * Posted when a group's resources entry is switched off (status 0) or on.
 */
public class GroupLabelStateEvent {
    public final int status;

    public GroupLabelStateEvent(int status) {
        this.status = status;
    }
}
