/*
 * Shows three on/off settings of a group as a multiple-choice list and keeps their checks in step
 * with the server. load fetches the group again and sets each row's check from one field. A tap
 * sends that row's new state to its own URL and then calls load. The checks therefore end up as
 * the server reports them, whether or not the change took.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.study.account.AccountManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import app.config.ApiUrls;

/**
 * The topic settings of a group (extras: group), each checked when on: topics need a check, only managers
 * reply, deleting needs a reason. A tap switches one on the server; the list shows the group as it then is.
 */
public class GroupTopicSettingActivity extends GroupListActivity {
    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pcenter_notes_group_topic_topicsetting);
        group = getIntent().getParcelableExtra("group");
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The row order must match the indexes used in load and onItemClick: 0 is topic check, 1
        // is manager-only reply, 2 is delete reason.
        GroupModel.setItems(listView, Arrays.asList(getString(R.string.group_setting_rlchecktopic),
                getString(R.string.group_topic_only_manager_reply), getString(R.string.group_setting_rlchecktopic_delete_cause)));
    }

    @Override
    protected void load() {
        // Fields 0 and an empty map ask for the group by its bbsid and circle id with no extra
        // query fields. The reply replaces the field, so later taps use the fresh group.
        GroupModel.observe(this, this, new GroupModel().loadGroup(group.getBbsid(), group.getId(), 0,
                Collections.<String, Object>emptyMap()), loaded -> {
            group = loaded;
            listView.setItemChecked(0, group.getTopicNeedCheck() == 1);
            listView.setItemChecked(1, group.getOnlyManagerReply() == 1);
            listView.setItemChecked(2, group.getGroupAuth().getShowDelReason() == 1);
        });
    }

    @Override
    protected void onItemClick(int position) {
        int value = listView.isItemChecked(position) ? 1 : 0;
        // Position 0 also needs the signed-in user's puid, and 2 needs only the bbsid. Every
        // position other than 0 and 1 gets the delete-reason URL. The values travel in the URL
        // itself, so an empty query map is passed.
        String url = position == 0 ? ApiUrls.topicNeedCheckUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId(), group.getBbsid(), value)
                : position == 1 ? ApiUrls.onlyManagerReplyUrl(group.getBbsid(), group.getId(), value)
                : ApiUrls.showDelReasonUrl(group.getBbsid(), value);
        GroupModel.send(this, this, url, new HashMap<>(), this::load);
    }
}
