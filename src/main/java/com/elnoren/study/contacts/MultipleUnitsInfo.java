package com.elnoren.study.contacts;

/** A unit (organization) the user belongs to; isOpenUnit "1" marks one whose contacts are public. */
public class MultipleUnitsInfo {
    private String fid;
    private String name;
    private String isOpenUnit;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsOpenUnit() {
        return isOpenUnit;
    }

    public void setIsOpenUnit(String isOpenUnit) {
        this.isOpenUnit = isOpenUnit;
    }
}
