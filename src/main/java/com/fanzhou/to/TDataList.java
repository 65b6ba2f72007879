package com.fanzhou.to;

import java.util.List;

/** A server reply: result 1 with a list under data. */
public class TDataList<T> {
    private int result;
    private String errorMsg;
    private List<T> data;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<T> getData() {
        return data;
    }
}
