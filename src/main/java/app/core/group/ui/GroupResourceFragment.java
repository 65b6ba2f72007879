package app.core.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.GroupResourceAddActivity;
import com.elnoren.mobile.group.ui.GroupResourceManageActivity;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;

import app.core.group.data.ResourceListFragment;

/**
 * The resource tab of a group: its resource list, with creating a folder, adding resources and editing the list
 * (the group's resource management) on their own screens.
 */
public class GroupResourceFragment extends ResourceListFragment {
    public static GroupResourceFragment newInstance(Bundle args) {
        GroupResourceFragment fragment = new GroupResourceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void createFolder() {
        open(TopicCreateFolderActivity.class);
    }

    public void addResource() {
        open(GroupResourceAddActivity.class);
    }

    public void editList() {
        startActivity(new Intent(getContext(), GroupResourceManageActivity.class)
                .putExtra("groupId", getArguments().getString("groupId")));
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(getContext(), screen).putExtra("args", getArguments()));
    }
}
