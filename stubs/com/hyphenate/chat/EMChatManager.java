/* Stand-in for the Hyphenate IM SDK's chat manager (com.hyphenate.chat.EMChatManager): no IM server. Sent
   messages are kept in the local conversation with their recipient and reported sent; a message without a
   recipient fails as the SDK's invalid user name. */
package com.hyphenate.chat;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
    private static final int INVALID_USER_NAME = 101;
    private final Map<String, EMConversation> conversations = new HashMap<>();

    public synchronized EMConversation getConversation(String username, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation();
            conversations.put(username, conversation);
        }
        return conversation;
    }

    public void sendMessage(EMMessage message) {
        if (TextUtils.isEmpty(message.to)) {
            if (message.callback != null) {
                message.callback.onError(INVALID_USER_NAME, "invalid user name");
            }
            return;
        }
        EMConversation conversation = getConversation(message.to, EMConversation.EMConversationType.Chat, true);
        synchronized (conversation) {
            conversation.messages.add(message);
        }
        if (message.callback != null) {
            message.callback.onSuccess();
        }
    }
}
