package com.elnoren.mobile.live.bean.response;

/**
 * 直播间密码校验结果: result 1 when the password is right.
 */
public class PwdVerification {
    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
