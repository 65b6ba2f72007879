package com.elnoren.mobile.conferencesw.bean;

import java.util.ArrayList;

/**
 * A group discussion: its groups, who is in which group, and each group's channel tokens.
 */
public class LessonGroupData {
    private ArrayList<LessonGroup> groups;
    private ArrayList<LessonGroupMember> groupMembers;
    private ArrayList<TokenInfo> tokenInfos;

    public ArrayList<LessonGroup> getGroups() {
        return groups;
    }

    public ArrayList<LessonGroupMember> getGroupMembers() {
        return groupMembers;
    }

    public ArrayList<TokenInfo> getTokenInfos() {
        return tokenInfos;
    }
}
