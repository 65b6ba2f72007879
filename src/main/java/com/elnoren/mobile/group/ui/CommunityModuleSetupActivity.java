/*
 * Lists a group's modules with the visible ones ticked and shows or hides one per tap. load
 * fetches getModules for the group's id and showChecked ticks the rows whose "show" field is 1; a
 * tap sends setModule with that row's type and its new check state, then reloads from the server.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.viewmodel.GroupModel;

import app.config.ApiUrls;

/**
 * The modules (tabs) of an extended group (extras: groupInfo), the shown ones checked; a tap shows or hides one.
 */
public class CommunityModuleSetupActivity extends GroupListActivity {
    private Group group;

    public static void start(Context context, Bundle bundle) {
        context.startActivity(new Intent(context, CommunityModuleSetupActivity.class).putExtras(bundle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.group_setting_rl_modulesetup);
        group = getIntent().getParcelableExtra("groupInfo");
        // Multiple choice lets several rows stay ticked and makes a tap flip that row's check
        // before onItemClick reads it.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    protected void load() {
        showChecked(GroupModel.api().getEntries(ApiUrls.groupApiUrl("getModules"), GroupModel.params("circleId", group.getId())), "show");
    }

    @Override
    protected void onItemClick(int position) {
        // type arrives as a JSON Number and is cut to an int, so 3.0 is sent as "3"; show is "1"
        // when the row is now ticked and "0" when not, and load runs again once the server
        // answers.
        GroupModel.send(this, this, ApiUrls.groupApiUrl("setModule"), GroupModel.params("circleId", group.getId(), "type",
                String.valueOf(((Number) entries.get(position).get("type")).intValue()), "show", listView.isItemChecked(position) ? "1" : "0"), this::load);
    }
}
