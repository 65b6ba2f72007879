package app.main.core.group.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;

/**
 * The labels of a group (args: groupInfo): a label is added by name, and deleted by a tap.
 */
public class GroupTagManageFragment extends GroupListFragment {
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.group_setting_rl_group_tag_manage);
        editNames("Labels", R.string.group_tag_name);
    }

    @Override
    protected void load() {
        loadNames("Labels");
    }
}
