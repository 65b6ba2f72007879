package com.elnoren.mobile.conferencesw.bean;

/**
 * A group's call for the teacher's help during a group discussion; puid holds the callers, comma separated.
 */
public class HelpMessage {
    private String activityId;
    private String groupId;
    private String puid;

    public HelpMessage(String activityId, String groupId, String puid) {
        this.activityId = activityId;
        this.groupId = groupId;
        this.puid = puid;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }
}
