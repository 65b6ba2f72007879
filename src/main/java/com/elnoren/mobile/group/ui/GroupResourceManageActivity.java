package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

/**
 * Manages a group's resources (extras: groupId), from the group home's menu and the resource tab's list editing: a
 * tap deletes the resource once confirmed; the caller hears of a change by RESULT_OK.
 */
public class GroupResourceManageActivity extends GroupListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.group_resource_manage);
    }

    @Override
    protected void load() {
        loadResources(getIntent().getStringExtra("groupId"), "");
    }

    @Override
    protected void onItemClick(int position) {
        Resource resource = resources.get(position);
        new AlertDialog.Builder(this).setTitle(resource.getCataName()).setMessage(R.string.common_delete_remind)
                .setPositiveButton(R.string.grouplist_Delete, (dialog, which) -> deleteResource(getIntent().getStringExtra("groupId"), resource, () -> {
                    setResult(RESULT_OK);
                    load();
                })).setNegativeButton(R.string.pcenter_contents_cancel, null).show();
    }
}
