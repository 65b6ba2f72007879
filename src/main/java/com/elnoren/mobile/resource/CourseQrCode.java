package com.elnoren.mobile.resource;

/**
 * A class's invite code and its QR code image URL.
 */
public class CourseQrCode {
    private String id;
    private String invitecode;
    private String cls2dbcurl;

    public String getId() {
        return id;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public String getCls2dbcurl() {
        return cls2dbcurl;
    }
}
