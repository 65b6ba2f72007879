package com.elnoren.study.contacts;

/**
 * A contact as the contacts servers send it and the local contacts store keeps it. cata tells the book it
 * came from: 1 a unit, 2 the user's own (custom) book, 8 a single lookup.
 */
public class ContactPersonInfo implements java.io.Serializable {
    private String uid;
    private String puid;
    private String name;
    private String fullpinyin;
    private String pic;
    private String phone;
    private String dept;
    private String fid;
    private int cata;
    private String email;
    private String uname;
    /** 2: a card of someone without an account (email and phone only). */
    private int type;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullpinyin() {
        return fullpinyin;
    }

    public void setFullpinyin(String fullpinyin) {
        this.fullpinyin = fullpinyin;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public int getCata() {
        return cata;
    }

    public void setCata(int cata) {
        this.cata = cata;
    }

    public void setDeptID(String deptId) {
        this.fid = deptId;
    }

    /** The name to show: the name, else the account id. */
    public String getShowName() {
        return name != null && !name.isEmpty() ? name : (puid != null ? puid : uid);
    }

    public String getUname() {
        return uname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setType(int type) {
        this.type = type;
    }
}
