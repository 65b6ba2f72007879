package lib.app.mobile.circle.event;

/**
 * Posted when a group's chat is switched off (status 0) or on, with the chat's id.
 */
public class GroupChatStateEvent {
    public final int status;
    public final String chatId;

    public GroupChatStateEvent(int status, String chatId) {
        this.status = status;
        this.chatId = chatId;
    }
}
