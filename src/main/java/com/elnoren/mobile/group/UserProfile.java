/*
 * Holds a user's profile fields. name, puid, uid, fid, nick, sex, pic, schoolname, dept, email and
 * phone have setters. inviteCode, qrcode, deptDesc, status, smartService, sign_ban, isShield and
 * hiddenPhone have only getters, so those change only when the object is read from JSON. Each
 * getter returns its field unchanged.
 */
package com.elnoren.mobile.group;

/**
 * A user's profile as the user server sends it (getUser).
 */
public class UserProfile {
    private String name;
    private String inviteCode;
    /** The text of the user's QR card. */
    private String qrcode;
    /**
     * The three ids are Strings, so comparing them with another id is a text comparison; a number
     * has to be converted first.
     */
    private String puid;
    private String uid;
    private String fid;
    private String nick;
    /**
     * Kept as the server's int; this class maps it to no label.
     */
    private int sex;
    private String pic;
    private String schoolname;
    private String dept;
    private String email;
    private String phone;
    /**
     * There is no setter, and the list is null when the key is missing from the JSON, so callers
     * check it before looping.
     */
    private java.util.List<DeptDesc> deptDesc;
    private int status;
    /**
     * This is the one boolean field; its getter follows the boolean naming, isSmartService, unlike
     * the int flags below.
     */
    private boolean smartService;
    private int sign_ban;
    private int isShield;
    private int hiddenPhone;

    public String getName() {
        return name;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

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

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public java.util.List<DeptDesc> getDeptDesc() {
        return deptDesc;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSmartService() {
        return smartService;
    }

    public int getSign_ban() {
        return sign_ban;
    }

    public int getIsShield() {
        return isShield;
    }

    public int getHiddenPhone() {
        return hiddenPhone;
    }
}
