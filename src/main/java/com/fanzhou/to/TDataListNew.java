package com.fanzhou.to;

import java.util.List;

/** A server reply: result 1 with a list under data, or the error message. */
public class TDataListNew<T> {
    private int result;
    private String errorMsg;
    private List<T> data;

    public int getResult() {
        return result;
    }

    public List<T> getData() {
        return data;
    }
}
