/*
 * Serializable holder for a group chat's invitation card. ChatServices.handleAttachment opens the
 * group's chat from groupId; the name, invite code and picture list are filled through setters.
 */
package com.elnoren.mobile.attachment.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group chat's invitation card: the group, its invite code and member faces.
 */
public class AttChatGroup implements Serializable {
    private String groupId;
    private String groupName;
    private String inviteCode;
    /**
     * The list passed to setListPic is kept as given, so later changes to that list show here.
     */
    private ArrayList<String> listPic;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setListPic(ArrayList<String> listPic) {
        this.listPic = listPic;
    }
}
