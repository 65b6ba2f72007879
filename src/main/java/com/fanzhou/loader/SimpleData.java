package com.fanzhou.loader;

/**
 * A plain reply: result 1 with msg, or errorMsg.
 */
public class SimpleData {
    private int result;
    private String msg;
    private String errorMsg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
