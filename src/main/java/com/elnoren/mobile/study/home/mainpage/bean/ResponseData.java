package com.elnoren.mobile.study.home.mainpage.bean;

/**
 * A recommendation reply of HomeApi wrapping data of type T; status tells whether the server served it.
 */
public class ResponseData<T> {
    private boolean status;
    private T data;

    public boolean isStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
