package com.elnoren.mobile.chat.widget.textview;

/**
 * Tells the selectable texts of the chat rows what to do ("dismissAllIns": close their selection popups).
 */
public class SelectTextEvent {
    private final String msg;

    public SelectTextEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
