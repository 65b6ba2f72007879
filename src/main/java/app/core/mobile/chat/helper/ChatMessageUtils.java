package app.core.mobile.chat.helper;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * Messages of the app's own making.
 */
public class ChatMessageUtils {
    public static final String ATTR_HIDDEN = "isHidden";

    /**
     * An empty message that is not shown: saved in place of removed ones so that the conversation keeps its place and
     * time in the conversation list.
     */
    public static EMMessage createTipMessage() {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(""));
        message.setAttribute(ATTR_HIDDEN, true);
        message.setStatus(EMMessage.Status.SUCCESS);
        return message;
    }

    /** Hidden messages and commands are not rows of the chat. */
    public static boolean isHidden(EMMessage message) {
        return message.getType() == EMMessage.Type.CMD || message.getBooleanAttribute(ATTR_HIDDEN, false);
    }
}
