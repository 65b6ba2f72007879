package com.elnoren.mobile.group;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.ResourceTopicListFragment;
import com.elnoren.mobile.group.ui.GroupListActivity;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ToastUtils;
import app.core.base.nav.ActivityNavigator;

/**
 * My groups (the me tab's 小组): the groups the user is a member of, from the server; a tap opens the
 * group's home page. The list is loaded again whenever the screen comes back, so a group left or dismissed
 * meanwhile is gone.
 */
public class HomeGroupContainerActivity extends GroupListActivity {
    public final List<Group> groups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mine_group);
    }

    @Override
    protected void onItemClick(int position) {
        openGroup(groups.get(position));
    }

    @Override
    protected void load() {
        GroupManager.getInstance(this).refreshGroupList((list, error) -> {
            if (isFinishing()) {
                return;
            }
            if (error != null) {
                ToastUtils.show(this, error);
            }
            groups.clear();
            groups.addAll(list);
            List<String> names = new ArrayList<>();
            for (Group group : groups) {
                names.add(group.getName());
            }
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        });
    }

    private void openGroup(Group group) {
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        args.putString("groupId", group.getId());
        args.putString("bbsId", group.getBbsid());
        ActivityNavigator.open(this, ResourceTopicListFragment.class, args);
    }
}
