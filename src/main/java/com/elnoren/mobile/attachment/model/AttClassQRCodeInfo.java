/*
 * Serializable holder for a class invitation card: the class id, its invite code and link, and the
 * course's id, logo, name and teacher. It is filled one field at a time through setters, and being
 * Serializable it can travel whole in an Intent extra or a Bundle.
 */
package com.elnoren.mobile.attachment.model;

import java.io.Serializable;

/**
 * A class's invitation card: the class, its invite code and link, and its course.
 */
public class AttClassQRCodeInfo implements Serializable {
    private String clazzId;
    private String invitecode;
    /**
     * The invitation link, held apart from the invite code.
     */
    private String url;
    private String courseId;
    private String courseLogo;
    private String courseName;
    private String courseTeacher;

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseLogo(String courseLogo) {
        this.courseLogo = courseLogo;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseTeacher(String courseTeacher) {
        this.courseTeacher = courseTeacher;
    }
}
