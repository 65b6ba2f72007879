/*
 * Carries three lists for a user's unit privacy settings: unit ids, configured units with names,
 * and unit details with school names. Each list has a plain getter and a setter that stores the
 * given reference.
 */
package com.elnoren.mobile.main.branch.model;

import java.util.List;

/**
 * A user's unit privacy settings (getUserSchoolPrivacyConfig).
 */
public class UserUnit {
    /**
     * Each list stays null until it is filled or set.
     */
    private List<Integer> fidList;
    private List<UserUnitItem> configList;
    private List<Unit> fidDetailList;

    public List<Integer> getFidList() {
        return fidList;
    }

    public void setFidList(List<Integer> fidList) {
        this.fidList = fidList;
    }

    public List<UserUnitItem> getConfigList() {
        return configList;
    }

    public void setConfigList(List<UserUnitItem> configList) {
        this.configList = configList;
    }

    public List<Unit> getFidDetailList() {
        return fidDetailList;
    }

    public void setFidDetailList(List<Unit> fidDetailList) {
        this.fidDetailList = fidDetailList;
    }
}
