package com.elnoren.mobile.chat;

/**
 * A tip row of a conversation: its kind and text.
 */
public class ChatMessageTip {
    private int type;
    private String description;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
