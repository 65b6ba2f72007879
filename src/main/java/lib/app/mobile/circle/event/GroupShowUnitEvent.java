package lib.app.mobile.circle.event;

/**
 * Posted when a group starts or stops showing its members' units.
 */
public class GroupShowUnitEvent {
    public final int value;

    public GroupShowUnitEvent(int value) {
        this.value = value;
    }
}
