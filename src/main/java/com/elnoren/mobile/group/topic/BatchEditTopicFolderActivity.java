/*
 * Lets the user tick several topics handed over through TopicCache and delete them with one
 * button. onCreate reads the extras and switches the list to multiple choice, load shows a copy of
 * the cached list, and deleteChecked sends one delete request for each checked row. The pending
 * counter is shared by every callback and closes the screen once each request has answered,
 * whether it succeeded or not.
 */
package com.elnoren.mobile.group.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.ui.GroupListActivity;
import com.fanzhou.loader.Result;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ToastUtils;
import base.app.study.cache.TopicCache;
import lib.app.mobile.circle.manager.TopicEventHub;

/**
 * Edits several topics of a group's list at once (extras: group, batchEditTitle; the topics handed in as
 * TopicCache "topicList"): the checked ones are deleted, and the topic lists hear of each.
 */
public class BatchEditTopicFolderActivity extends GroupListActivity {
    private Group group;
    /**
     * Delete requests sent and not yet answered: raised before each request and lowered in its
     * callback.
     */
    private int pending;

    public static void start(Context context, Bundle bundle) {
        context.startActivity(new Intent(context, BatchEditTopicFolderActivity.class).putExtras(bundle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("batchEditTitle"));
        group = getIntent().getParcelableExtra("group");
        // Multiple choice is what lets isItemChecked report several ticked rows in deleteChecked.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        showSubmit(R.string.grouplist_Delete, 0, v -> deleteChecked());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void load() {
        List<Topic> list = (List<Topic>) TopicCache.getInstance().get("topicList");
        // A missing cache entry shows an empty list instead of failing.
        showTopics(list == null ? new ArrayList<Topic>() : new ArrayList<>(list));
    }

    private void deleteChecked() {
        // Row i maps to topics.get(i) because showTopics was called with no leading rows.
        for (int i = 0; i < topics.size(); i++) {
            if (listView.isItemChecked(i)) {
                pending++;
                TopicEventHub.getInstance().requestDelete(this, group, topics.get(i), "", new TopicEventHub.RequestCallback() {
                    @Override
                    public void onStart(Topic topic) {
                    }

                    @Override
                    public void onComplete(Topic topic, Result result) {
                        // Only a status of 1 tells the other lists that the topic is gone; any
                        // other status shows the server's message instead.
                        if (result.getStatus() == 1) {
                            TopicEventHub.getInstance().notifyTopicDeleted(topic);
                        } else {
                            ToastUtils.show(BatchEditTopicFolderActivity.this, result.getMessage());
                        }
                        // Counts down for failures too, so with three topics checked the screen
                        // closes after the third answer, however each one ended. With none checked
                        // nothing is sent and the screen stays open.
                        if (--pending == 0) {
                            finish();
                        }
                    }
                });
            }
        }
    }
}
