package com.fanzhou.loader;

/**
 * A server reply: a result code (1 is success), a message and the data.
 */
public class Data1<T> {
    private int result;
    private String msg;
    private T data;

    public int getResult() {
        return result;
    }

    public T getData() {
        return data;
    }
}
