package com.elnoren.mobile.conferencesw.bean;

/**
 * One group of a group discussion: its id, name and number of students.
 */
public class LessonGroup {
    private long groupId;
    private String groupName;
    private int stuNum;

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getStuNum() {
        return stuNum;
    }

    public void setStuNum(int stuNum) {
        this.stuNum = stuNum;
    }
}
