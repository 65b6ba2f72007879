package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

/**
 * The folders the user files conversations into (stored on the device as folder id: comma-separated conversation ids).
 */
public class ConversationFolderManager {
    private static ConversationFolderManager instance;
    private final SharedPreferences prefs;

    private ConversationFolderManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("conversation_folders", Context.MODE_PRIVATE);
    }

    public static synchronized ConversationFolderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationFolderManager(context);
        }
        return instance;
    }

    public boolean contains(String conversationId, int folderId) {
        return Arrays.asList(prefs.getString(String.valueOf(folderId), "").split(",")).contains(conversationId);
    }
}
