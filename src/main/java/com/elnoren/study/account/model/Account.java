package com.elnoren.study.account.model;

/**
 * The signed-in user, as the sign-in server returns it.
 */
public class Account {
    private String puid;
    private String uid;
    private String fid;
    private String name;
    private String pic;
    private String phone;

    public String getPuid() {
        return puid;
    }

    public String getUid() {
        return uid;
    }

    public String getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getPhone() {
        return phone;
    }
}
