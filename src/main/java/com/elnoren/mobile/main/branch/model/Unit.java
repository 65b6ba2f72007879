package com.elnoren.mobile.main.branch.model;

/**
 * A unit of a user, with its school name (fidDetailList).
 */
public class Unit {
    private int fid;
    private String schoolname;

    public int getFid() {
        return fid;
    }

    public String getSchoolname() {
        return schoolname;
    }
}
