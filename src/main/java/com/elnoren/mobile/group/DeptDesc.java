package com.elnoren.mobile.group;

/**
 * A user's description of the department in one unit (fid), in the profile (getUser).
 */
public class DeptDesc {
    private String fid;
    private String deptDesc;

    public String getFid() {
        return fid;
    }

    public String getDeptDesc() {
        return deptDesc;
    }
}
