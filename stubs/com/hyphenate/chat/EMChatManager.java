/* Stand-in for the Hyphenate IM SDK's chat manager (com.hyphenate.chat.EMChatManager): conversations in memory. A sent
   message lands in its conversation at once (the IM server takes everything); command messages are not stored, as in the
   SDK. saveMessage puts in a message without sending it: tests put a second user's messages in this way. */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds conversations in a map in memory, with no database or server behind them. sendMessage
 * settles the message and calls its callback on the caller's thread before it returns, unlike the
 * SDK, which sends in the background and reports later. The read acks only set the flag on the
 * local copy, where the SDK also tells the server.
 */
public class EMChatManager {
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();

    public synchronized EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        EMConversation conversation = conversations.remove(id);
        if (conversation != null && deleteMessages) {
            conversation.clearAllMessages();
        }
        return conversation != null;
    }

    public void sendMessage(EMMessage message) {
        EMCallBack callback = message.statusCallback;
        if (!EMClient.getInstance().isLoggedInBefore()) {
            message.setStatus(EMMessage.Status.FAIL);
            if (callback != null) {
                callback.onError(201, "User is not logged in");
            }
            return;
        }
        if (message.getType() != EMMessage.Type.CMD) {
            saveMessage(message);
        }
        message.setStatus(EMMessage.Status.SUCCESS);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void saveMessage(EMMessage message) {
        conversationOf(message).insertMessage(message);
    }

    /** Writes a changed message back to its conversation, if it is stored there. */
    public void updateMessage(EMMessage message) {
        EMConversation conversation = getConversation(message.conversationId());
        if (conversation != null && conversation.getMessage(message.getMsgId(), false) != null) {
            conversation.insertMessage(message);
        }
    }

    public void ackMessageRead(String to, String msgId) throws HyphenateException {
        if (!EMClient.getInstance().isLoggedInBefore()) {
            throw new HyphenateException("User is not logged in");
        }
        markAcked(to, msgId);
    }

    public void ackGroupMessageRead(String conversationId, String msgId, String content) {
        markAcked(conversationId, msgId);
    }

    synchronized void clear() {
        conversations.clear();
    }

    private void markAcked(String conversationId, String msgId) {
        EMConversation conversation = getConversation(conversationId);
        EMMessage message = conversation != null ? conversation.getMessage(msgId, true) : null;
        if (message != null) {
            message.setAcked(true);
        }
    }

    private EMConversation conversationOf(EMMessage message) {
        EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.GroupChat
                ? EMConversation.EMConversationType.GroupChat
                : message.getChatType() == EMMessage.ChatType.ChatRoom
                ? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.Chat;
        return getConversation(message.conversationId(), type, true);
    }
}
