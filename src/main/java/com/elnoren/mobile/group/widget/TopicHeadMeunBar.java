package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The entries above a group's topic list: the group's resources and its chat, each shown only when the group
 * offers it.
 */
public class TopicHeadMeunBar extends LinearLayout {
    public interface OnOperateCallbacks {
        void onResourceClick();

        void onChatClick();
    }

    private final View resourceView;
    private final View chatView;
    private OnOperateCallbacks callbacks;

    public TopicHeadMeunBar(Context context) {
        super(context);
        // the list that holds it as a header gives it no width of its own: the two entries share the row
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        View.inflate(context, R.layout.view_topic_head_menu, this);
        resourceView = findViewById(R.id.tv_group_resource);
        chatView = findViewById(R.id.tv_group_chat);
        resourceView.setOnClickListener(v -> {
            if (callbacks != null) {
                callbacks.onResourceClick();
            }
        });
        chatView.setOnClickListener(v -> {
            if (callbacks != null) {
                callbacks.onChatClick();
            }
        });
    }

    public void setOnOperateCallbacks(OnOperateCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void showResource() {
        resourceView.setVisibility(VISIBLE);
    }

    public void hideResource() {
        resourceView.setVisibility(GONE);
    }

    public void showChat() {
        chatView.setVisibility(VISIBLE);
    }

    public void hideChat() {
        chatView.setVisibility(GONE);
    }
}
