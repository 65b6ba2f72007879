/*
 * Builds a text message that holds a tip and saves it into the local store of the IM client, in
 * the same conversation as a given message, without sending it. Both public methods build the tip
 * through createTip, add their own attributes, and then save it.
 */
package app.core.mobile.chat.helper;

import com.elnoren.mobile.chat.ChatMessageTip;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * Saves tip lines (not sent) into a message's conversation, right after that message.
 */
public class LocalTipSender {
    /**
     * This attribute marks a saved message as a local tip and holds the tip's text.
     */
    public static final String ATTR_TIP = "localTip";

    public static void sendTip(EMMessage message, String text, int type, int color) {
        EMMessage tip = createTip(message, text);
        tip.setAttribute("tipType", type);
        tip.setAttribute("tipColor", color);
        EMClient.getInstance().chatManager().saveMessage(tip);
    }

    public static void sendCustomTip(EMMessage message, ChatMessageTip chatTip) {
        EMMessage tip = createTip(message, chatTip.getDescription());
        tip.setAttribute("tipType", chatTip.getType());
        EMClient.getInstance().chatManager().saveMessage(tip);
    }

    private static EMMessage createTip(EMMessage message, String text) {
        EMMessage tip = EMMessage.createSendMessage(EMMessage.Type.TXT);
        tip.setChatType(message.getChatType());
        // In a one-to-one chat, the peer of a received message is its sender, so the tip goes to
        // the sender. Otherwise the message's own target is kept, so a received group message
        // keeps its group.
        tip.setTo(message.direct() == EMMessage.Direct.RECEIVE && message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo());
        // One millisecond later, so the tip sorts right after the message.
        tip.setMsgTime(message.getMsgTime() + 1);
        tip.addBody(new EMTextMessageBody(text == null ? "" : text));
        tip.setAttribute(ATTR_TIP, text == null ? "" : text);
        // The tip is stored as already finished, not as a message still waiting to go out.
        tip.setStatus(EMMessage.Status.SUCCESS);
        return tip;
    }
}
