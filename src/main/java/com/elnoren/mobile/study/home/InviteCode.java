package com.elnoren.mobile.study.home;

/**
 * An invite code that binds the user to a unit; weburl is the unit's home page.
 */
public class InviteCode {
    private String dwcode;
    private int isActive;
    private String weburl;

    public String getDwcode() {
        return dwcode;
    }

    public int getIsActive() {
        return isActive;
    }

    public String getWeburl() {
        return weburl;
    }
}
