/*
 * One checkable row shows whether the owner gets check reminders. load reads the server's value on
 * each resume, and a tap sends the new value and then loads again.
 */
package app.main.core.group.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.viewmodel.GroupModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.config.ApiUrls;

/**
 * Whether the group's owner is reminded of topics waiting for a check (args: groupInfo); a tap switches it.
 */
public class RemindSettingFragment extends GroupListFragment {
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.group_setting_rl_remindset);
        // Multiple-choice mode lets the single row hold a checked state on its own.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        GroupModel.setItems(listView, Collections.singletonList(getString(R.string.group_remind_check)));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void load() {
        // checkRemind is read as a Number, so either an integer 1 or a double 1.0 counts as on.
        GroupModel.observe(this, getContext(), GroupModel.api().send(ApiUrls.groupApiUrl("getCircleInfo"),
                GroupModel.params("circleId", group.getId())), data -> listView.setItemChecked(0,
                ((Number) ((Map<String, Object>) data).get("checkRemind")).intValue() == 1));
    }

    @Override
    protected void onItemClick(int position) {
        // The list toggles the row before this runs, so isItemChecked already holds the new state:
        // tapping an unchecked row sends 1.
        GroupModel.send(this, getContext(), ApiUrls.groupSettingUrl("setCheckRemind", "", group.getId(), group.getBbsid(),
                listView.isItemChecked(0) ? 1 : 0), new HashMap<>(), this::load);
    }
}
