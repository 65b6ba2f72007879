package com.fanzhou.loader;

/**
 * A loaded result: the server's result code and the parsed data; a DataLoader also keeps the reply as text
 * (rawData) and the status that DataParser reads from it.
 */
public class Result<T> {
    private int result;
    private T data;
    private int status;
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

    /** 1 for success. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The response text the result was parsed from. */
    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
