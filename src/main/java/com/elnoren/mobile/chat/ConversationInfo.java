package com.elnoren.mobile.chat;

import android.text.Spannable;

/**
 * A chat as a list shows it: the text of its last message and when that was sent.
 */
public class ConversationInfo {
    private Spannable content;
    private long lastMsgTime;

    public Spannable getContent() {
        return content;
    }

    public void setContent(Spannable content) {
        this.content = content;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }
}
