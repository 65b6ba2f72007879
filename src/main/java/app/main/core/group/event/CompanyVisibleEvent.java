package app.main.core.group.event;

/**
 * Posted when a group's unit button is shown (1) or hidden (0).
 */
public class CompanyVisibleEvent {
    public final int status;

    public CompanyVisibleEvent(int status) {
        this.status = status;
    }
}
