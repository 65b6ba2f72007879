/*
 * Holds one change entry from an incremental contacts update and has only getters. A type "1"
 * entry carries the full person in user. A type "2" entry carries the department fields fid,
 * deptid, rootDeptid and ppath for the person in uid.
 */
package com.elnoren.study.contacts.bean;

import com.elnoren.study.contacts.ContactPersonInfo;

/** One change of an incremental contacts update: type "1" a person record, "2" a move to another department. */
public class IncrementalUpdatePerson {
    private String type;
    private String uid;
    private String uids;
    private String fid;
    private int deptid;
    private int rootDeptid;
    private String ppath;
    private ContactPersonInfo user;

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUids() {
        return uids;
    }

    public String getFid() {
        return fid;
    }

    public int getDeptid() {
        return deptid;
    }

    public int getRootDeptid() {
        return rootDeptid;
    }

    public String getPpath() {
        return ppath;
    }

    public ContactPersonInfo getUser() {
        return user;
    }
}
