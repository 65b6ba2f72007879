package com.elnoren.mobile.chat.bean;

import com.hyphenate.chat.EMMessage;

/**
 * An IM message as the chat list handles it.
 */
public class EmMessage {
    private final EMMessage message;

    public EmMessage(EMMessage message) {
        this.message = message;
    }

    public EMMessage getEMMessage() {
        return message;
    }

    public String getMsgId() {
        return message.getMsgId();
    }

    public long getMsgTime() {
        return message.getMsgTime();
    }

    public String getFrom() {
        return message.getFrom();
    }

    public String getTo() {
        return message.getTo();
    }

    public EMMessage.Type getType() {
        return message.getType();
    }

    public EMMessage.ChatType getChatType() {
        return message.getChatType();
    }

    public EMMessage.Direct direct() {
        return message.direct();
    }

    public boolean isAcked() {
        return message.isAcked();
    }

    public void setAcked(boolean acked) {
        message.setAcked(acked);
    }
}
