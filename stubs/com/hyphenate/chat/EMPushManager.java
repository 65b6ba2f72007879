/* Stand-in for the Hyphenate IM SDK's push manager (com.hyphenate.chat.EMPushManager): keeps whether offline
   pushes are on in memory, as the IM server would for this user. */
package com.hyphenate.chat;

public class EMPushManager {
    private boolean offlinePush = true;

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
}
