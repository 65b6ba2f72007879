/*
 * Renames a group on the server and hands it back. The group comes in the "args" Bundle and its
 * current name fills the title field. submit sends setName with the circle id and the typed title.
 * Only after a reply with result 1 is the local copy renamed and returned as "group" inside the
 * "data" bundle with RESULT_OK.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.viewmodel.GroupModel;

import app.config.ApiUrls;

/**
 * Renames a group ("args": group); the group with its new name goes back in a "data" bundle.
 */
public class GroupNameEditActivity extends GroupEditActivity {
    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTexts(R.string.group_name_edit, R.string.group_name_edit, 0, R.string.comment_ok);
        // The "args" Bundle must be present and must hold a Group under "group", or this line or
        // the next throws.
        group = getIntent().getBundleExtra("args").getParcelable("group");
        titleView.setText(group.getName());
    }

    @Override
    protected void submit(String title, String content) {
        GroupModel.observe(this, this, GroupModel.api().send(ApiUrls.groupApiUrl("setName"),
                GroupModel.params("circleId", group.getId(), "name", title)), data -> {
            group.setName(title);
            Bundle result = new Bundle();
            result.putParcelable("group", group);
            setResult(RESULT_OK, new Intent().putExtra("data", result));
            finish();
        });
    }
}
