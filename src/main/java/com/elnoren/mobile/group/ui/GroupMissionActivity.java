package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.viewmodel.GroupModel;

import app.config.ApiUrls;

/**
 * The missions (activities) of a group (extras: groupInfo), or the one mission aid that a topic carries, with
 * whether each is going on.
 */
public class GroupMissionActivity extends GroupListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.group_mission);
    }

    @Override
    protected void load() {
        Group group = getIntent().getParcelableExtra("groupInfo");
        GroupModel.show(this, listView, GroupModel.api().getEntries(ApiUrls.groupApiUrl("getMissions"), group != null
                        ? GroupModel.params("circleId", group.getId()) : GroupModel.params("aid", getIntent().getStringExtra("aid"))),
                mission -> mission.get("title") + (((Number) mission.get("status")).intValue() == 1
                        ? getString(R.string.group_mission_on) : getString(R.string.group_mission_over)), missions -> {
                });
    }
}
