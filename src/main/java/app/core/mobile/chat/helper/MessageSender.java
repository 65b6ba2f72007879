package app.core.mobile.chat.helper;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

/**
 * Puts an outgoing message into its conversation at once, so that it shows (as sending) while the IM client sends it.
 */
public class MessageSender {
    private static final MessageSender INSTANCE = new MessageSender();

    public static MessageSender getInstance() {
        return INSTANCE;
    }

    public void send(EMMessage message) {
        if (message.getType() != EMMessage.Type.CMD && message.getTo() != null) {
            EMClient.getInstance().chatManager().saveMessage(message);
        }
    }
}
