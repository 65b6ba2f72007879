package app.core.group.event;

/**
 * Posted when a group's chat room is switched on (1) or off (0); 5 asks its page to reload.
 */
public class ChatRoomStatusEvent {
    public final int status;

    public ChatRoomStatusEvent(int status) {
        this.status = status;
    }
}
