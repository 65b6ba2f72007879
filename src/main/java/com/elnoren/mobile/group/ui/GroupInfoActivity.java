/*
 * Shows a group's name, member count, topic count and invite code as fetched from the server, and
 * opens its settings. onCreate takes the group from the "args" bundle, wires the button to
 * GroupProfileEditorActivity for a result, and loads the full group with GroupModel.loadGroup,
 * replacing the field once it arrives. onActivityResult hands each settings result on to this
 * screen's caller, keeps a changed group for the next opening, and closes when the user has quit.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.viewmodel.GroupModel;

import java.util.Collections;

import app.core.base.ui.BaseActivity;

/**
 * A group's details ("args": group) as the server has them: name, members, topics, invite code; its settings
 * open from here, and what they return (a changed group, kept for opening them again, or that the user left it) goes on
 * to the caller.
 */
public class GroupInfoActivity extends BaseActivity {
    /**
     * Request code that lets onActivityResult recognise the settings result.
     */
    private static final int REQUEST_SETTINGS = 1;
    public TextView titleView;
    public TextView bodyView;
    /**
     * Starts as the group passed in and is replaced by the loaded one and by any group settings
     * return.
     */
    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        setTitle(R.string.pcenter_notes_group_topic_groupinfo);
        group = getIntent().getBundleExtra("args").getParcelable("group");
        titleView = findViewById(R.id.tv_group_detail_title);
        bodyView = findViewById(R.id.tv_group_detail_body);
        Button settings = findViewById(R.id.btn_group_submit);
        settings.setText(R.string.pcenter_notes_groupsetting);
        // The lambda reads group at tap time, so settings always get the latest copy.
        settings.setOnClickListener(v -> startActivityForResult(new Intent(this, GroupProfileEditorActivity.class)
                .putExtra("group", group), REQUEST_SETTINGS));
        // 0 and an empty map are passed for loadGroup's remaining arguments.
        GroupModel.observe(this, this, new GroupModel().loadGroup(group.getBbsid(), group.getId(), 0,
                Collections.<String, Object>emptyMap()), loaded -> {
            group = loaded;
            titleView.setText(group.getName());
            // group_info_body takes the member count, topic count and invite code, in that order.
            bodyView.setText(getString(R.string.group_info_body, group.getMem_count(), group.getTopic_Count(), group.getInviteCode()));
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data changes nothing here.
        if (requestCode == REQUEST_SETTINGS && data != null) {
            // Forwarded before the checks, so the caller gets the latest settings result even
            // while this screen stays open.
            setResult(resultCode, data);
            if (data.getBundleExtra("data") != null && data.getBundleExtra("data").getParcelable("group") != null) {
                group = data.getBundleExtra("data").getParcelable("group");
            }
            // isQuit true means the user left the group, so this screen closes and the caller
            // receives the forwarded result.
            if (data.getBundleExtra("data") != null && data.getBundleExtra("data").getBoolean("isQuit")) {
                finish();
            }
        }
    }
}
