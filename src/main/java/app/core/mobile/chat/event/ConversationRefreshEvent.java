package app.core.mobile.chat.event;

/**
 * Asks the screens that show a conversation to reload it.
 */
public class ConversationRefreshEvent {
    private final String conversationId;

    public ConversationRefreshEvent(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
