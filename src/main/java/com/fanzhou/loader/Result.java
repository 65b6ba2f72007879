package com.fanzhou.loader;

/**
 * A loaded result: the server's result code and the parsed data.
 */
public class Result<T> {
    private int result;
    private T data;
    private String message;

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

    private String rawData;

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
