/*
 * Lists a group's members, with each row's check taken from the member's "muted" field. A tap
 * sends setMuted for that member with the row's check state and then reloads the list from the
 * server. The group from "groupInfo" is set as the RESULT_OK result at creation, so the caller
 * gets it back however the screen is left.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.viewmodel.GroupModel;

import app.config.ApiUrls;

/**
 * Who may speak in a group (extras: groupInfo): its members, the muted ones checked; a tap mutes or unmutes a
 * member on the server. The group goes back as "groupInfo".
 */
public class GroupSpeaksSettingActivity extends GroupListActivity {
    private Group group;

    /**
     * The bundle is copied whole into the intent's extras; it must carry a Group under
     * "groupInfo", which onCreate and every request read.
     */
    public static void startForResult(Activity activity, Bundle bundle, int requestCode) {
        activity.startActivityForResult(new Intent(activity, GroupSpeaksSettingActivity.class).putExtras(bundle), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.group_speaks_title);
        group = getIntent().getParcelableExtra("groupInfo");
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setResult(RESULT_OK, new Intent().putExtra("groupInfo", group));
    }

    @Override
    protected void load() {
        showChecked(GroupModel.api().getEntries(ApiUrls.groupApiUrl("getMembers"), GroupModel.params("circleId", group.getId())), "muted");
    }

    @Override
    protected void onItemClick(int position) {
        // The value sent is the row's check as read here: "1" when it is checked, "0" when not.
        // GroupModel.send runs load after any reply, so the checks are redrawn from the server
        // even when the change failed.
        GroupModel.send(this, this, ApiUrls.groupApiUrl("setMuted"), GroupModel.params("circleId", group.getId(),
                "puid", String.valueOf(entries.get(position).get("puid")), "value", listView.isItemChecked(position) ? "1" : "0"), this::load);
    }
}
