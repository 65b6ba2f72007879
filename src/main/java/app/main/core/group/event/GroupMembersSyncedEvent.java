package app.main.core.group.event;

/**
 * Posted when the members of a group who are not of the owner's unit have been removed.
 */
public class GroupMembersSyncedEvent {
}
