/*
 * Holds an invite-code answer: the result code, a system id, a message, an error code, an error
 * message, and a data part. sysid and errorCode can be set but not read through this class, while
 * the other fields have both a getter and a setter.
 */
package com.elnoren.mobile.study.home;

/**
 * The answer to checking, verifying or recovering an invite code; InviteCodeResultParser fills it
 * by its result code.
 */
public class InviteCodeResult {
    private int result;
    private String sysid;
    private String msg;
    private int errorCode;
    private String errorMsg;
    /**
     * Stays null until setData is called.
     */
    private InviteCodeResultData data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSysid(String sysid) {
        this.sysid = sysid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public InviteCodeResultData getData() {
        return data;
    }

    public void setData(InviteCodeResultData data) {
        this.data = data;
    }
}
