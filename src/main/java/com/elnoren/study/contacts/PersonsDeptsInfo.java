/*
 * Plain holder linking one user, by uid, to a department of a unit, with a getter and setter per
 * field and no checks. It carries the same department fields (fid, deptid, rootDeptid, ppath) as
 * an IncrementalUpdatePerson move entry.
 */
package com.elnoren.study.contacts;

/** A person's place in a department of a unit (unitFid; fid as the server names it). */
public class PersonsDeptsInfo {
    private String uid;
    private String fid;
    private String unitFid;
    /**
     * Department ids are ints here while the unit ids are strings. An id that was never set reads
     * as 0.
     */
    private int deptid;
    private int rootDeptid;
    private String ppath;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getUnitFid() {
        return unitFid;
    }

    public void setUnitFid(String unitFid) {
        this.unitFid = unitFid;
    }

    public int getDeptid() {
        return deptid;
    }

    public void setDeptid(int deptid) {
        this.deptid = deptid;
    }

    public int getRootDeptid() {
        return rootDeptid;
    }

    public void setRootDeptid(int rootDeptid) {
        this.rootDeptid = rootDeptid;
    }

    public String getPpath() {
        return ppath;
    }

    public void setPpath(String ppath) {
        this.ppath = ppath;
    }
}
