package com.elnoren.mobile.main.branch.model;

/**
 * A server reply: result 1 on success with msg and data, else the error message.
 */
public class ResponseResult<T> {
    private int result;
    private String msg;
    private String errorMsg;
    private T data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public T getData() {
        return data;
    }
    /** Some servers answer status true instead of result 1. */
    private boolean status;
    /** The reply's text as it came, for callers that read their own fields from it. */
    private transient String rawData;

    public boolean isStatus() {
        return status;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
