package com.elnoren.mobile.group.ui;

import android.content.Context;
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
 * The modules (tabs) of an extended group (extras: groupInfo), the shown ones checked; a tap shows or hides one.
 */
public class CommunityModuleSetupActivity extends GroupListActivity {
    private Group group;
    private final List<Map<String, Object>> modules = new ArrayList<>();

    public static void start(Context context, Bundle bundle) {
        context.startActivity(new Intent(context, CommunityModuleSetupActivity.class).putExtras(bundle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.group_setting_rl_modulesetup);
        group = getIntent().getParcelableExtra("groupInfo");
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    protected void load() {
        GroupModel.show(this, listView, GroupModel.api().getEntries(ApiUrls.groupApiUrl("getModules"), GroupModel.params("circleId", group.getId())),
                module -> String.valueOf(module.get("name")), list -> {
                    modules.clear();
                    modules.addAll(list);
                    for (int i = 0; i < list.size(); i++) {
                        listView.setItemChecked(i, ((Number) list.get(i).get("show")).intValue() == 1);
                    }
                });
    }

    @Override
    protected void onItemClick(int position) {
        GroupModel.send(this, this, ApiUrls.groupApiUrl("setModule"), GroupModel.params("circleId", group.getId(), "type",
                String.valueOf(((Number) modules.get(position).get("type")).intValue()), "show", listView.isItemChecked(position) ? "1" : "0"), this::load);
    }
}
