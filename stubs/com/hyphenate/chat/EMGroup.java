/* Stand-in for the Hyphenate IM SDK's group (com.hyphenate.chat.EMGroup): id, name, owner, admins, members, description. */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing here adds to the admin list, so getAdminList always gives an empty list, unlike the
 * SDK's group, which reports the server's admins.
 */
public class EMGroup {
    private final String groupId;
    private final String groupName;
    private final String owner;
    private final List<String> adminList = new ArrayList<>();
    private final List<String> members = new ArrayList<>();
    String description;

    EMGroup(String groupId, String groupName, String owner, String description) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.owner = owner;
        this.description = description;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    public List<String> getAdminList() {
        return new ArrayList<>(adminList);
    }

    public List<String> getMembers() {
        return new ArrayList<>(members);
    }

    public String getDescription() {
        return description;
    }

    void addMember(String member) {
        if (!members.contains(member)) {
            members.add(member);
        }
    }

    void removeMember(String member) {
        members.remove(member);
    }
}
