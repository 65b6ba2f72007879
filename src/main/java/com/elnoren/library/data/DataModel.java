package com.elnoren.library.data;

/**
 * A server reply: a result code (1 is success) with its data.
 */
public class DataModel<T> {
    private int result;
    private T data;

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
}
