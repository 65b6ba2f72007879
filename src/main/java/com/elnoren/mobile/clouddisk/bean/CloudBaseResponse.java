package com.elnoren.mobile.clouddisk.bean;

/**
 * A cloud disk reply: result true on success, msg says what happened.
 */
public class CloudBaseResponse {
    private boolean result;
    private String msg;

    public boolean getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
