package app.main.core.group.event;

/**
 * Posted when a group's chat room is switched on (1) or off (0).
 */
public class ChatRoomEvent {
    public final int status;

    public ChatRoomEvent(int status) {
        this.status = status;
    }
}
