package com.fanzhou.to;

/** A server reply: result 1 with the value under msg, or the error message. */
public class TMsg<T> {
    private int result;
    private String errorMsg;
    private T msg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getMsg() {
        return msg;
    }
}
