/*
 * Shows the topics of one group created by the signed-in account and opens the one tapped. load
 * asks getTopics for a page of 100 filtered by the account's puid and shows that page's list; a
 * tap hands the topic to TopicEventHub.openTopic.
 */
package com.elnoren.mobile.group.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupListActivity;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;

import app.config.ApiUrls;
import lib.app.mobile.circle.manager.TopicEventHub;

/**
 * The signed-in user's topics in a group (extras: group), newest first; a tap opens the topic.
 */
public class UsersTopicTabActivity extends GroupListActivity {
    private Group group;

    public static void start(Context context, Bundle bundle) {
        context.startActivity(new Intent(context, UsersTopicTabActivity.class).putExtras(bundle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.personcenter_myTopic);
        group = getIntent().getParcelableExtra("group");
    }

    @Override
    protected void load() {
        // creator filters by the current account's puid; with pageSize 100 and no cursor, only
        // this first page is ever shown.
        GroupModel.observe(this, this, GroupModel.api().getTopicPage(ApiUrls.topicApiUrl("getTopics"), GroupModel.params("bbsid",
                group.getBbsid(), "creator", AccountManager.getInstance().getAccount().getPuid(), "pageSize", "100")),
                page -> showTopics(page.getList()));
    }

    @Override
    protected void onItemClick(int position) {
        // TopicEventHub gets a new empty list, null and 0 for its remaining arguments.
        TopicEventHub.getInstance().openTopic(this, group, topics.get(position), new ArrayList<>(), null, 0);
    }
}
