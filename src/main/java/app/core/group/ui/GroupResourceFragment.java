package app.core.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.GroupResourceAddActivity;
import com.elnoren.mobile.group.ui.GroupResourceEditActivity;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;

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
        open(TopicCreateFolderActivity.class);
    }

    public void addResource() {
        open(GroupResourceAddActivity.class);
    }

    public void editList() {
        open(GroupResourceEditActivity.class);
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(getContext(), screen).putExtra("args", getArguments()));
    }
}
