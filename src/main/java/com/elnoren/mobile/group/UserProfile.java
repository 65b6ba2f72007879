package com.elnoren.mobile.group;

/**
 * A user's profile as the user server sends it (getUser).
 */
public class UserProfile {
    private String name;
    private String inviteCode;
    /** The text of the user's QR card. */
    private String qrcode;

    public String getName() {
        return name;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getQrcode() {
        return qrcode;
    }
}
