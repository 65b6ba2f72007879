package app.main.core.group.event;

/**
 * Posted when a group's group chat is switched on (1, with its chat id once there is one) or off (0).
 */
public class GroupChatChangedEvent {
    public final int status;
    public final String groupChatId;

    public GroupChatChangedEvent(int status) {
        this(status, null);
    }

    public GroupChatChangedEvent(int status, String groupChatId) {
        this.status = status;
        this.groupChatId = groupChatId;
    }
}
