package app.core.group.ui;

import android.content.Intent;
import android.os.Bundle;

import app.core.group.data.ResourceListFragment;

/**
 * The resource tab of a group: its resource list, with creating a folder, adding resources and editing the list
 * on their own screens.
 */
public class GroupResourceFragment extends ResourceListFragment {
    public static GroupResourceFragment newInstance(Bundle args) {
        GroupResourceFragment fragment = new GroupResourceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void createFolder() {
        open("com.elnoren.mobile.group.ui.TopicCreateFolderActivity");
    }

    public void addResource() {
        open("com.elnoren.mobile.group.ui.GroupResourceAddActivity");
    }

    public void editList() {
        open("com.elnoren.mobile.group.ui.GroupResourceEditActivity");
    }

    private void open(String screen) {
        startActivity(new Intent().setClassName(getContext(), screen).putExtra("args", getArguments()));
    }
}
