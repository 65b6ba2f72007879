package app.main.core.group.event;

import com.elnoren.mobile.group.Group;

/**
 * Posted with a group's profile after it has been loaded anew.
 */
public class GroupInfoChangedEvent {
    public final Group group;

    public GroupInfoChangedEvent(Group group) {
        this.group = group;
    }
}
