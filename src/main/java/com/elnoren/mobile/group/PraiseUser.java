package com.elnoren.mobile.group;

/**
 * A user who praised a topic or notice.
 */
public class PraiseUser {
    private long puid;
    private String uname;

    public long getPuid() {
        return puid;
    }

    public String getUname() {
        return uname;
    }
}
