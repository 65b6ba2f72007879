/*
 * Holds the read-only details of one timetable lesson. The only field with a setter is editUrl, so
 * it is the only value callers can change after the object has been filled.
 */
package com.elnoren.mobile.course.bean;

/**
 * One lesson of a course timetable: the course and class, teacher, teach plan, room and online room, weeks,
 * course note and attendance page.
 */
public class Curriculum {
    private String courseId;
    private String courseName;
    private String classId;
    private String className;
    private String teacherName;
    private String teachPlanId;
    private String teachPlanName;
    private String teachPlanPPT;
    private String location;
    /**
     * The online room's display name, with onlineLocationUrl holding the link to it.
     */
    private String onlineLocation;
    private String onlineLocationUrl;
    /**
     * Kept as a string, as given, not as parsed week numbers.
     */
    private String weeks;
    /**
     * The course note's id, with courseNoteTitle holding its title.
     */
    private String courseNoteCid;
    private String courseNoteTitle;
    private String attendanceUrl;
    /**
     * The only field that can be changed from outside the object, through setEditUrl.
     */
    private String editUrl;

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeachPlanId() {
        return teachPlanId;
    }

    public String getTeachPlanName() {
        return teachPlanName;
    }

    public String getTeachPlanPPT() {
        return teachPlanPPT;
    }

    public String getLocation() {
        return location;
    }

    public String getOnlineLocation() {
        return onlineLocation;
    }

    public String getOnlineLocationUrl() {
        return onlineLocationUrl;
    }

    public String getWeeks() {
        return weeks;
    }

    public String getCourseNoteCid() {
        return courseNoteCid;
    }

    public String getCourseNoteTitle() {
        return courseNoteTitle;
    }

    public String getAttendanceUrl() {
        return attendanceUrl;
    }

    /**
     * Returns null until the field has been filled or setEditUrl has been called.
     */
    public String getEditUrl() {
        return editUrl;
    }

    public void setEditUrl(String editUrl) {
        this.editUrl = editUrl;
    }
}
