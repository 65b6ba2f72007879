/* Stand-in for the Hyphenate IM SDK's command body (com.hyphenate.chat.EMCmdMessageBody): an action name and
   whether the server may keep it for offline devices. */
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
    final String action;
    boolean onlineOnly;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public void deliverOnlineOnly(boolean onlineOnly) {
        this.onlineOnly = onlineOnly;
    }
}
