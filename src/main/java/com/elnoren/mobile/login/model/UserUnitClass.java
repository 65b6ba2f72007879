/*
 * Holds a user's school id and three levels of group names for a unit and class, exposed only
 * through getters, with no setters.
 */
package com.elnoren.mobile.login.model;

/**
 * A unit and class a user belongs to (getpersonbyuserid).
 */
public class UserUnitClass {
    private String schoolid;
    private String group1Name;
    private String group2Name;
    private String group3Name;

    public String getSchoolid() {
        return schoolid;
    }

    public String getGroup1Name() {
        return group1Name;
    }

    public String getGroup2Name() {
        return group2Name;
    }

    public String getGroup3Name() {
        return group3Name;
    }
}
