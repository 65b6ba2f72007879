/*
 * Carries a group's id and its new mute-all flag. Both are fixed when the event is built and are
 * only read after that.
 */
package app.core.mobile.chat.event;

/**
 * A group's mute-all (silent) setting changed.
 */
public class GroupSilentChangedEvent {
    private final String groupId;
    private final boolean silent;

    public GroupSilentChangedEvent(String groupId, boolean silent) {
        this.groupId = groupId;
        this.silent = silent;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isSilent() {
        return silent;
    }
}
