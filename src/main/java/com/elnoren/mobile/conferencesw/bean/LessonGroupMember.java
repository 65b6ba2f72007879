package com.elnoren.mobile.conferencesw.bean;

/**
 * A student's place in a group discussion: which group the account (uid) is in.
 */
public class LessonGroupMember {
    private String uid;
    private long groupId;
    private String taskGroupName;

    public String getUid() {
        return uid;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setTaskGroupName(String taskGroupName) {
        this.taskGroupName = taskGroupName;
    }
}
