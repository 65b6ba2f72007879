/* Stand-in for the Hyphenate IM SDK's group manager (com.hyphenate.chat.EMGroupManager): groups in memory. createGroup
   (the SDK's takes options too) makes the current user the owner; only the owner may change the description; a member
   may add users. A group that a server made on the IM server (serverMade) is joined under the name it was made
   with, and its members have it (with its owner and description) without joining; that server may remove a member. */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EMGroupManager {
    /** The groups that another server made on the IM server, by id. They outlive a sign-out. */
    private static final Map<String, EMGroup> SERVER_MADE = new ConcurrentHashMap<>();
    private final Map<String, EMGroup> groups = new LinkedHashMap<>();
    private int nextId = 1;

    public synchronized EMGroup createGroup(String groupName, String desc, String[] allMembers) {
        String owner = EMClient.getInstance().getCurrentUser();
        EMGroup group = new EMGroup(String.valueOf(90000 + nextId++), groupName, owner, desc);
        group.addMember(owner);
        for (String member : allMembers) {
            group.addMember(member);
        }
        groups.put(group.getGroupId(), group);
        return group;
    }

    public synchronized List<EMGroup> getAllGroups() {
        return new ArrayList<>(groups.values());
    }

    public synchronized EMGroup getGroup(String groupId) {
        EMGroup made = SERVER_MADE.get(groupId);
        if (!groups.containsKey(groupId) && made != null && made.getMembers().contains(EMClient.getInstance().getCurrentUser())) {
            groups.put(groupId, made);
        }
        return groups.get(groupId);
    }

    /** The group as the IM server has it; this stand-in's store is the server's. */
    public synchronized EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        EMGroup group = getGroup(groupId);
        if (group == null) {
            throw new HyphenateException("group " + groupId + " not found");
        }
        return group;
    }

    public synchronized void changeGroupDescription(String groupId, String description) throws HyphenateException {
        EMGroup group = getGroup(groupId);
        if (group == null) {
            throw new HyphenateException("group " + groupId + " not found");
        }
        if (!group.getOwner().equals(EMClient.getInstance().getCurrentUser()) && !group.getAdminList().contains(EMClient.getInstance().getCurrentUser())) {
            throw new HyphenateException("no permission to change group " + groupId);
        }
        group.description = description;
    }

    /** Joins the signed-in user to the group; a group the server made and this store has not seen yet is added. */
    public synchronized void joinGroup(String groupId) throws HyphenateException {
        if (groupId == null || groupId.isEmpty()) {
            throw new HyphenateException("no such group");
        }
        EMGroup group = groups.get(groupId);
        if (group == null) {
            group = SERVER_MADE.getOrDefault(groupId, new EMGroup(groupId, groupId, "", ""));
            groups.put(groupId, group);
        }
        group.addMember(EMClient.getInstance().getCurrentUser());
    }

    public synchronized void addUsersToGroup(String groupId, String[] newmembers) throws HyphenateException {
        if (!isJoined(groupId)) {
            throw new HyphenateException("not a member of group " + groupId);
        }
        for (String member : newmembers) {
            groups.get(groupId).addMember(member);
        }
    }

    /** Not an SDK member: a server (a server stand-in) makes the group on the IM server: its name, owner ("" for
        none), description and members. */
    public static void serverMade(String groupId, String groupName, String owner, String description, String... members) {
        EMGroup group = new EMGroup(groupId, groupName, owner, description);
        for (String member : members) {
            group.addMember(member);
        }
        SERVER_MADE.put(groupId, group);
    }

    /** Not an SDK member: a server removes a member from a group that it made. */
    public static void serverRemoved(String groupId, String member) {
        EMGroup group = SERVER_MADE.get(groupId);
        if (group != null) {
            group.removeMember(member);
        }
    }

    /** Not an SDK member: what the app's ChatManager reads for isGroupJoined. */
    public synchronized boolean isJoined(String groupId) {
        EMGroup group = getGroup(groupId);
        return group != null && group.getMembers().contains(EMClient.getInstance().getCurrentUser());
    }

    synchronized void clear() {
        groups.clear();
    }
}
