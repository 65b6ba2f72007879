package com.elnoren.mobile.chat;

/**
 * The course and class a one-to-one chat belongs to; sent along with each message as "classInfo".
 */
public class ChatCourseInfo {
    public String courseid;
    public String coursename;
    public String teacherfactor;
    private String classid;
    private String imageUrl;

    public String getCoursename() {
        return coursename;
    }

    public String getClassid() {
        return classid;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
