package com.elnoren.mobile.note.bean;

/**
 * A server reply holding one page of a dynamic list.
 */
public class TDataDynamicList<T> {
    private int result;
    private String msg;
    private com.fanzhou.to.TDynamicList<T> data;

    public int getResult() {
        return result;
    }

    /** The server's message, e.g. why the list is empty. */
    public String getMsg() {
        return msg;
    }

    public com.fanzhou.to.TDynamicList<T> getData() {
        return data;
    }
}
