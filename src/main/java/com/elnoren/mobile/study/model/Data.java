package com.elnoren.mobile.study.model;

/**
 * A server reply of the rights service: a result code (1 is success), a message and the data.
 */
public class Data<T> {
    private int result;
    private String msg;
    private T data;

    public int getResult() {
        return result;
    }

    public T getData() {
        return data;
    }
}
