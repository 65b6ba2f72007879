package com.elnoren.mobile.attachment.model;

/**
 * The mission (activity) an attachment carries: its aid and type.
 */
public class AttMission {
    private String aid;
    private int atype;

    public String getAid() {
        return aid;
    }

    public int getAtype() {
        return atype;
    }

    public void setAtype(int atype) {
        this.atype = atype;
    }
}
