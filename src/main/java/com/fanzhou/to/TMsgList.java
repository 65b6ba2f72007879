package com.fanzhou.to;

import java.util.List;

/** A server reply: result 1 with a list under msg, or the error message. */
public class TMsgList<T> {
    private int result;
    private String errorMsg;
    private List<T> msg;

    public int getResult() {
        return result;
    }

    public List<T> getMsg() {
        return msg;
    }
}
