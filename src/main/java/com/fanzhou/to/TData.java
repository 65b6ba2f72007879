package com.fanzhou.to;

/**
 * A server reply wrapping data of type T: result 1 on success, msg for the user, errorMsg when it failed.
 */
public class TData<T> {
    private int result;
    private String msg;
    private String errorMsg;
    private T data;

    public int getResult() {
        return result;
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
}
