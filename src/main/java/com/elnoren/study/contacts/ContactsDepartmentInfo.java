/*
 * Plain holder of one department row, with a getter and setter for each field and no logic of its
 * own. Nothing here enforces the -1 rule in the type comment; it is left to the code that shows
 * the count.
 */
package com.elnoren.study.contacts;

/** A department of a unit or of the user's own contacts book; usercount -1 hides the count. */
public class ContactsDepartmentInfo {
    private String id;
    private String name;
    private String pid;
    private String fid;
    private String unit;
    /**
     * An unset count reads as 0, not -1, so it is shown as zero unless set to -1 explicitly.
     */
    private int usercount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getUsercount() {
        return usercount;
    }

    public void setUsercount(int usercount) {
        this.usercount = usercount;
    }
}
