package com.fanzhou.to;

/**
 * A server reply wrapping data of type T; its members come with the callers that read them.
 */
public class TData<T> {
    private int result;
    private T data;
    private String errorMsg;

    public int getResult() {
        return result;
    }

    public T getData() {
        return data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
