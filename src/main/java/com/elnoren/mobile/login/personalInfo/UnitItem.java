package com.elnoren.mobile.login.personalInfo;

import java.io.Serializable;

/**
 * A unit the account is bound to.
 */
public class UnitItem implements Serializable {
    private int fid;
    private String unitname;

    public int getFid() {
        return fid;
    }

    public String getUnitname() {
        return unitname;
    }
}
