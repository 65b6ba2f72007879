/* Stand-in for the Hyphenate IM SDK's group manager (com.hyphenate.chat.EMGroupManager): an in-memory set of
   the chat groups the signed-in user has joined. */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashSet;
import java.util.Set;

public class EMGroupManager {
    private final Set<String> joined = new HashSet<>();

    public synchronized void joinGroup(String groupId) throws HyphenateException {
        if (groupId == null || groupId.isEmpty()) {
            throw new HyphenateException("no such group");
        }
        joined.add(groupId);
    }

    /** Not an SDK member: what the app's ChatManager reads for isGroupJoined. */
    public synchronized boolean isJoined(String groupId) {
        return joined.contains(groupId);
    }
}
