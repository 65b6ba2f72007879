package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.viewmodel.GroupModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.config.ApiUrls;

/**
 * Who may speak in a group (extras: groupInfo): its members, the muted ones checked; a tap mutes or unmutes a
 * member on the server. The group goes back as "groupInfo".
 */
public class GroupSpeaksSettingActivity extends GroupListActivity {
    private Group group;
    private final List<Map<String, Object>> members = new ArrayList<>();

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
        GroupModel.show(this, listView, GroupModel.api().getEntries(ApiUrls.groupApiUrl("getMembers"), GroupModel.params("circleId", group.getId())),
                member -> String.valueOf(member.get("name")), list -> {
                    members.clear();
                    members.addAll(list);
                    for (int i = 0; i < list.size(); i++) {
                        listView.setItemChecked(i, ((Number) list.get(i).get("muted")).intValue() == 1);
                    }
                });
    }

    @Override
    protected void onItemClick(int position) {
        GroupModel.send(this, this, ApiUrls.groupApiUrl("setMuted"), GroupModel.params("circleId", group.getId(),
                "puid", String.valueOf(members.get(position).get("puid")), "value", listView.isItemChecked(position) ? "1" : "0"), this::load);
    }
}
