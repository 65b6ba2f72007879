package com.elnoren.mobile.study.home;

/**
 * An invite code bound to the user: the unit it belongs to, whether it is the active one, and the
 * unit's web page.
 */
public class InviteCode {
    private String invitecode;
    private String dwcode;
    private int isActive;
    private String weburl;

    public String getInvitecode() {
        return invitecode;
    }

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
