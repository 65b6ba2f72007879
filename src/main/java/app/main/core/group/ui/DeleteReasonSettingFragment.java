package app.main.core.group.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;

/**
 * The reasons a group offers for deleting a topic (args: groupInfo): one is added by its text, and deleted by
 * a tap.
 */
public class DeleteReasonSettingFragment extends GroupListFragment {
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.topic_delete_reason);
        editNames("DelReasons", R.string.topic_delete_reason);
    }

    @Override
    protected void load() {
        loadNames("DelReasons");
    }
}
