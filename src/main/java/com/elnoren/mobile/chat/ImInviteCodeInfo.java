package com.elnoren.mobile.chat;

/**
 * A group's invite code, its QR code image URL, and whether it has expired (1) or is active (0).
 */
public class ImInviteCodeInfo {
    private String inviteCode;
    private String code2Url;
    private int expire;

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getCode2Url() {
        return code2Url;
    }

    public void setCode2Url(String code2Url) {
        this.code2Url = code2Url;
    }

    public int getExpire() {
        return expire;
    }
}
