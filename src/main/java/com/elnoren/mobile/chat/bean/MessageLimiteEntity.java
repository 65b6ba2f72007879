package com.elnoren.mobile.chat.bean;

/**
 * When a user last sent to a conversation (type 0 one-to-one, 1 group), for the send-interval limit.
 */
public class MessageLimiteEntity {
    private String uid;
    private long sendTime;
    private String conversationId;
    private int type;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
