/*
 * Shows one topic: the title is set once, and the content, author and praise count are drawn by
 * show. The button toggles the user's praise. Each tap hands the topic to TopicEventHub, then
 * flips the local praise flag and count and redraws, without waiting for any reply.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Topic;

import app.core.base.ui.BaseActivity;
import lib.app.mobile.circle.manager.TopicEventHub;

/**
 * A topic of a group ("args": topic): its title, content, author and praises; the button praises it or takes
 * the praise back.
 */
public class TopicBodyActivity extends BaseActivity {
    public TextView bodyView;
    public Button praiseButton;
    private Topic topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        setTitle(R.string.topiclist_item_topic);
        topic = getIntent().getBundleExtra("args").getParcelable("topic");
        ((TextView) findViewById(R.id.tv_group_detail_title)).setText(topic.getTitle());
        bodyView = findViewById(R.id.tv_group_detail_body);
        praiseButton = findViewById(R.id.btn_group_submit);
        praiseButton.setOnClickListener(v -> {
            TopicEventHub.getInstance().praiseTopic(this, topic);
            // The count changes before the flag flips, so it reads the old state. A praised topic
            // (flag 1) with 5 praises becomes 4 with flag 0; any other flag gives 6 with flag 1.
            topic.setPraise_count(topic.getPraise_count() + (topic.getIsPraise() == 1 ? -1 : 1));
            topic.setIsPraise(topic.getIsPraise() == 1 ? 0 : 1);
            show();
        });
        show();
    }

    private void show() {
        bodyView.setText(getString(R.string.topic_body, topic.getContent(), topic.getCreaterName(), topic.getPraise_count()));
        praiseButton.setText(topic.getIsPraise() == 1 ? R.string.topic_praise_cancel : R.string.topic_praise);
    }
}
