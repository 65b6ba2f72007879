/* Stand-in for the Hyphenate IM SDK's push manager (com.hyphenate.chat.EMPushManager): keeps whether offline pushes are
   on, and the groups whose pushes are off, in memory, as the IM server would for this user. */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class EMPushManager {
    private boolean offlinePush = true;
    private final Set<String> noPushGroups = new LinkedHashSet<>();

    public void enableOfflinePush() {
        offlinePush = true;
    }

    /** Turns offline pushes off from start to end hour (0 to 24: all day). */
    public void disableOfflinePush(int start, int end) {
        offlinePush = false;
    }

    public boolean isOfflinePushEnabled() {
        return offlinePush;
    }

    public synchronized void updatePushServiceForGroup(List<String> groupIds, boolean noPush) {
        if (noPush) {
            noPushGroups.addAll(groupIds);
        } else {
            noPushGroups.removeAll(groupIds);
        }
    }

    public synchronized List<String> getNoPushGroups() {
        return new ArrayList<>(noPushGroups);
    }

    synchronized void clear() {
        offlinePush = true;
        noPushGroups.clear();
    }
}
