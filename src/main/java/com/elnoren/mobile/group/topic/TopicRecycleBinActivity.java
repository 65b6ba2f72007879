/*
 * Lists a group's recycled topics and restores one per tap. load fetches getRecycledTopics for the
 * group's bbsid into the shared topics list; a tap sends recoverTopic with that topic's uuid and,
 * once the server answers, reloads so the restored topic leaves the list.
 */
package com.elnoren.mobile.group.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupListActivity;
import com.elnoren.mobile.group.viewmodel.GroupModel;

import app.config.ApiUrls;

/**
 * The group's deleted topics (extras: group, topTitleText), for its owner; a tap puts the topic back among the
 * group's topics.
 */
public class TopicRecycleBinActivity extends GroupListActivity {
    private Group group;

    public static void start(Context context, Bundle bundle) {
        context.startActivity(new Intent(context, TopicRecycleBinActivity.class).putExtras(bundle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is given by the caller under "topTitleText" rather than a fixed string.
        setTitle(getIntent().getStringExtra("topTitleText"));
        group = getIntent().getParcelableExtra("group");
    }

    @Override
    protected void load() {
        GroupModel.observe(this, this, GroupModel.api().getTopics(ApiUrls.topicApiUrl("getRecycledTopics"),
                GroupModel.params("bbsid", group.getBbsid())), this::showTopics);
    }

    @Override
    protected void onItemClick(int position) {
        // position indexes topics directly because showTopics adds no leading rows.
        GroupModel.observe(this, this, GroupModel.api().send(ApiUrls.topicApiUrl("recoverTopic"),
                GroupModel.params("uuid", topics.get(position).getUuid())), data -> load());
    }
}
