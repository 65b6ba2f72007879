package com.elnoren.mobile.live.bean.response;

/**
 * 直播间密码: whether the signed-in user must enter a password to watch; the room's creator gets the password.
 */
public class LivePwd {
    private int result;
    private String msg;
    private boolean needPwd;
    private String pwd;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isNeedPwd() {
        return needPwd;
    }

    public String getPwd() {
        return pwd;
    }
}
