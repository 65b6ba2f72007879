/*
 * Searches a group's topics by keyword. load reads the trimmed input and, when it is not empty,
 * asks getTopics for up to 100 of the group's topics that match. An empty input sends nothing, so
 * the list keeps its last results. A tap opens the topic through TopicEventHub with an empty list
 * and no further data.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.viewmodel.GroupModel;

import java.util.ArrayList;

import app.config.ApiUrls;
import lib.app.mobile.circle.manager.TopicEventHub;

/**
 * Searches a group's topics ("args": group) by words of their titles; a tap opens the topic.
 */
public class TopicSearchActivity extends GroupListActivity {
    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.topic_search_hint);
        // The "args" Bundle must hold a Group under "group"; every search and every tap reads it.
        group = getIntent().getBundleExtra("args").getParcelable("group");
        showSubmit(R.string.group_search, R.string.topic_search_hint, v -> load());
    }

    @Override
    protected void load() {
        String keyword = input.getText().toString().trim();
        if (!keyword.isEmpty()) {
            GroupModel.observe(this, this, GroupModel.api().getTopicPage(ApiUrls.topicApiUrl("getTopics"), GroupModel.params("bbsid",
                    group.getBbsid(), "keyword", keyword, "pageSize", "100")), page -> showTopics(page.getList()));
        }
    }

    @Override
    protected void onItemClick(int position) {
        TopicEventHub.getInstance().openTopic(this, group, topics.get(position), new ArrayList<>(), null, 0);
    }
}
