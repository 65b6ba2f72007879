package lib.app.mobile.circle.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;

import app.main.core.group.ui.GroupListFragment;

/**
 * Chooses the reason for deleting a topic among those its group offers (args: groupInfo); the tapped one goes
 * back as "reasonName".
 */
public class DeleteReasonFragment extends GroupListFragment {
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.topic_delete_reason);
    }

    @Override
    protected void load() {
        loadNames("DelReasons");
    }

    @Override
    protected void onItemClick(int position) {
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("reasonName", names.get(position)));
        getActivity().finish();
    }
}
