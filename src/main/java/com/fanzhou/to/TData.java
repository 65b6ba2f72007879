package com.fanzhou.to;

/**
 * A server reply wrapping data of type T; its members come with the callers that read them.
 */
public class TData<T> {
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
