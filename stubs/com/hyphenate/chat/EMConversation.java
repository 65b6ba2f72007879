/* Stand-in for the Hyphenate IM SDK's conversation (com.hyphenate.chat.EMConversation): the stored messages (the SDK's
   local database) and the ones loaded into memory, both kept in time order. */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class EMConversation {
    public enum EMConversationType {Chat, GroupChat, ChatRoom}

    public enum EMSearchDirection {UP, DOWN}

    private static final Comparator<EMMessage> BY_TIME = (a, b) -> Long.compare(a.getMsgTime(), b.getMsgTime());

    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> stored = new ArrayList<>();
    private final List<EMMessage> loaded = new ArrayList<>();

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(loaded);
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : stored) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    public synchronized int getAllMsgCount() {
        return stored.size();
    }

    public synchronized EMMessage getLastMessage() {
        return stored.isEmpty() ? null : stored.get(stored.size() - 1);
    }

    public synchronized EMMessage getMessage(String msgId, boolean markAsRead) {
        for (EMMessage message : stored) {
            if (message.getMsgId().equals(msgId)) {
                if (markAsRead) {
                    message.setUnread(false);
                }
                return message;
            }
        }
        return null;
    }

    /** Stores the message and puts it in memory, both in time order; a message with a known id replaces it. */
    public synchronized boolean insertMessage(EMMessage message) {
        removeMessage(message.getMsgId());
        add(stored, message);
        add(loaded, message);
        return true;
    }

    public synchronized void removeMessage(String msgId) {
        stored.removeIf(m -> m.getMsgId().equals(msgId));
        loaded.removeIf(m -> m.getMsgId().equals(msgId));
    }

    /** Empties memory; the stored messages stay. */
    public synchronized void clear() {
        loaded.clear();
    }

    public synchronized void clearAllMessages() {
        loaded.clear();
        stored.clear();
    }

    /** Loads into memory up to pageSize stored messages older than startMsgId (the newest ones when it is null). */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = stored.size();
        if (startMsgId != null) {
            end = 0;
            while (end < stored.size() && !stored.get(end).getMsgId().equals(startMsgId)) {
                end++;
            }
        }
        List<EMMessage> page = new ArrayList<>(stored.subList(Math.max(0, end - pageSize), end));
        for (EMMessage message : page) {
            if (!loaded.contains(message)) {
                add(loaded, message);
            }
        }
        return page;
    }

    /** Stored messages before (UP) or from (DOWN) the time, at most maxCount of the nearest ones, in time order. */
    public synchronized List<EMMessage> searchMsgFromDB(long timeStamp, int maxCount, EMSearchDirection direction) {
        List<EMMessage> found = new ArrayList<>();
        for (EMMessage message : stored) {
            if (direction == EMSearchDirection.UP ? message.getMsgTime() < timeStamp : message.getMsgTime() >= timeStamp) {
                found.add(message);
            }
        }
        return direction == EMSearchDirection.UP
                ? found.subList(Math.max(0, found.size() - maxCount), found.size())
                : found.subList(0, Math.min(maxCount, found.size()));
    }

    private static void add(List<EMMessage> list, EMMessage message) {
        int i = list.size();
        while (i > 0 && BY_TIME.compare(list.get(i - 1), message) > 0) {
            i--;
        }
        list.add(i, message);
    }
}
