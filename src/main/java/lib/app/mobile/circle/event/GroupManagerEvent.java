package lib.app.mobile.circle.event;

import com.elnoren.mobile.group.Group;

/**
 * Posted when the user's role in a group has changed, with the group as it is now.
 */
public class GroupManagerEvent {
    public final Group group;

    public GroupManagerEvent(Group group) {
        this.group = group;
    }
}
