package app.core.mobile.chat.event;

/**
 * Asks the conversation list to reload.
 */
public class ChatListRefreshEvent {
}
