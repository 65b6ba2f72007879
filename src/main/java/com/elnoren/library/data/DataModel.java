/*
 * Wraps one reply with data of any type T; msg and totalCount have only getters and no setters.
 */
package com.elnoren.library.data;

/**
 * A server reply: result 1 is success, with its data; else errorMsg says why.
 */
public class DataModel<T> {
    private int result;
    private T data;
    private String errorMsg;

    private String msg;
    /**
     * Stays 0 unless it is filled from outside, because an int field defaults to 0.
     */
    private int totalCount;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getMsg() {
        return msg;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
