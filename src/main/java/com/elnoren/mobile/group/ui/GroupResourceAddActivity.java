/*
 * Adds a named link to a group. The title field gives the resource's name and the second field its
 * address, and submit sends both with the "args" groupId as circleId. A reply with result 1 closes
 * the screen with RESULT_OK and no data.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.viewmodel.GroupModel;

import app.config.ApiUrls;

/**
 * Adds a resource (a name and its address) to a group ("args": groupId).
 */
public class GroupResourceAddActivity extends GroupEditActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTexts(R.string.menu_group_add_resource, R.string.group_resource_name, R.string.group_resource_url, R.string.comment_ok);
    }

    @Override
    protected void submit(String title, String content) {
        GroupModel.observe(this, this, GroupModel.api().send(ApiUrls.groupApiUrl("addResource"), GroupModel.params("circleId",
                getIntent().getBundleExtra("args").getString("groupId"), "name", title, "url", content)), data -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
