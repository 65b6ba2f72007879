package com.elnoren.study.account.model;

/**
 * A unit configured on the signed-in account.
 */
public class UnitConfigInfo {
    private int fid;

    public int getFid() {
        return fid;
    }
}
