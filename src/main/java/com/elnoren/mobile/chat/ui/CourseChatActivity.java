package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.Intent;

/**
 * A course's class chat, opened from the online class: the conversation of the class's group ("imGroupName"),
 * with the course ("chatCourseInfo") and where it was opened from (ChatConstants.EXTRA_SOURCE).
 */
public class CourseChatActivity extends ChattingActivity {
    public static void start(Context context, Intent intent) {
        intent.setClass(context, CourseChatActivity.class)
                .putExtra("conversationId", intent.getStringExtra("imGroupName")).putExtra("isGroup", true);
        context.startActivity(intent);
    }
}
