package com.fanzhou.loader;

/**
 * A loaded result: the server's result code and the parsed data.
 */
public class Result<T> {
    private int result;
    private T data;
    private String message;
    private String rawData;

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

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /** The same as getResult: 1 on success. */
    public int getStatus() {
        return result;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
