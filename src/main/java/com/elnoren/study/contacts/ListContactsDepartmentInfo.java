package com.elnoren.study.contacts;

import com.fanzhou.to.DeptPh;
import com.fanzhou.to.DeptUnit;

import java.util.List;

/** One page of a unit's (or the custom book's) departments: the unit, the page header, the change code. */
public class ListContactsDepartmentInfo {
    private List<ContactsDepartmentInfo> depts;
    private DeptUnit unit;
    private DeptPh ph;
    private String mcode;
    private long lastUpdateTime;

    public List<ContactsDepartmentInfo> getDepts() {
        return depts;
    }

    public DeptUnit getUnit() {
        return unit;
    }

    public DeptPh getPh() {
        return ph;
    }

    public String getMcode() {
        return mcode;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
