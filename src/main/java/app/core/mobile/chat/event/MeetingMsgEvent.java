package app.core.mobile.chat.event;

/**
 * Posted when the online class's chat group changes (its messages may be unread).
 */
public class MeetingMsgEvent {
    private final String chatId;

    public MeetingMsgEvent(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }
}
