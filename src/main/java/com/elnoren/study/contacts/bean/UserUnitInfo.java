package com.elnoren.study.contacts.bean;

/** A unit whose contacts the user shares (the privacy config). */
public class UserUnitInfo {
    private String fid;

    public String getFid() {
        return fid;
    }
}
