package com.elnoren.mobile.group.bean;

/**
 * A failed group reply: the message and the error code (-2: not a member).
 */
public class GroupErrorData {
    private String errorMsg;
    private Msg msg;

    public String getErrorMsg() {
        return errorMsg;
    }

    public Msg getMsg() {
        return msg;
    }

    public static class Msg {
        private int errorCode;

        public int getErrorCode() {
            return errorCode;
        }
    }

}
