package com.fanzhou.loader;

/**
 * A loaded result: the server's result code and the parsed data.
 */
public class Result<T> {
    private int result;
    private T data;
    /** 1 when the load succeeded. */
    private int status;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
