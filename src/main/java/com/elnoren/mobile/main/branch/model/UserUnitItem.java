package com.elnoren.mobile.main.branch.model;

/**
 * A unit of a user's unit privacy settings that the viewer may see (configList).
 */
public class UserUnitItem {
    private int fid;
    private String name;

    public int getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }
}
