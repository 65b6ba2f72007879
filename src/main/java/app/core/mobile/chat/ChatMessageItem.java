package app.core.mobile.chat;

import com.elnoren.mobile.attachment.Attachment;
import com.hyphenate.chat.EMMessage;

/**
 * One row of a conversation: a message with its attachment and time header, or a tip line alone.
 */
public class ChatMessageItem {
    public EMMessage message;
    public Attachment attachment;
    public boolean showTime;
    public boolean isDayStart;
    public long time;
    public String newMessageTip;
    public String tipText;
}
