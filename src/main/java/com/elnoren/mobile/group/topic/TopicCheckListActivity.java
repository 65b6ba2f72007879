/*
 * Lists a group's topics that wait for approval and lets the owner pass or refuse each one. load
 * fetches getCheckTopics for the group's bbsid into the shared topics list; a tap opens a dialog
 * with the topic's title and content, and either button sends checkTopic and then calls load
 * again, so the topic drops off once the server has handled it. Whenever a load comes back empty,
 * a TopicCheckEvent of 0 is posted on the default EventBus.
 */
package com.elnoren.mobile.group.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.ui.GroupListActivity;
import com.elnoren.mobile.group.viewmodel.GroupModel;

import org.greenrobot.eventbus.EventBus;

import app.config.ApiUrls;
import app.core.group.event.TopicCheckEvent;

/**
 * The group's topics waiting for a check (extras: group), for its owner: a tap lets the topic in or turns it
 * down. The group's page hears when none is left.
 */
public class TopicCheckListActivity extends GroupListActivity {
    /**
     * Read from the "group" extra; its bbsid is what load asks for.
     */
    private Group group;

    public static void start(Context context, Bundle bundle) {
        context.startActivity(new Intent(context, TopicCheckListActivity.class).putExtras(bundle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.group_setting_rltopiccheck);
        group = getIntent().getParcelableExtra("group");
    }

    @Override
    protected void load() {
        GroupModel.observe(this, this, GroupModel.api().getTopics(ApiUrls.topicApiUrl("getCheckTopics"),
                GroupModel.params("bbsid", group.getBbsid())), list -> {
            showTopics(list);
            // Posted on every empty load, including the one after the last waiting topic is
            // checked, which is why the count is 0.
            if (list.isEmpty()) {
                EventBus.getDefault().post(new TopicCheckEvent(0));
            }
        });
    }

    @Override
    protected void onItemClick(int position) {
        // position indexes topics directly because showTopics adds no leading rows.
        Topic topic = topics.get(position);
        new AlertDialog.Builder(this).setTitle(topic.getTitle()).setMessage(topic.getContent())
                .setPositiveButton(R.string.topic_check_pass, (dialog, which) -> check(topic, "1"))
                .setNegativeButton(R.string.topic_check_refuse, (dialog, which) -> check(topic, "0")).show();
    }

    /**
     * pass is "1" to let the topic in and "0" to turn it down; either way the list is reloaded
     * after the server answers rather than edited in place.
     */
    private void check(Topic topic, String pass) {
        GroupModel.observe(this, this, GroupModel.api().send(ApiUrls.topicApiUrl("checkTopic"),
                GroupModel.params("uuid", topic.getUuid(), "pass", pass)), data -> load());
    }
}
