/* Stand-in for the Hyphenate IM SDK's conversation (com.hyphenate.chat.EMConversation): the local messages with
   one user, in memory. */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType {
        Chat
    }

    final List<EMMessage> messages = new ArrayList<>();

    public synchronized void removeMessage(String msgId) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).msgId.equals(msgId)) {
                messages.remove(i);
            }
        }
    }
}
