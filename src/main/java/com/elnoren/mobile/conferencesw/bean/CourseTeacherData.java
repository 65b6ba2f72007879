package com.elnoren.mobile.conferencesw.bean;

import java.util.List;

/**
 * The teachers of a meeting's course: their count and the list.
 */
public class CourseTeacherData {
    public int count;
    public List<CourseTeacher> data;
}
