package com.fanzhou.to;

/** A server reply: result 1 with the value under data, or the error message. */
public class TMsgList2<T> {
    private int result;
    private String errorMsg;
    private T data;

    public int getResult() {
        return result;
    }

    public T getData() {
        return data;
    }
}
