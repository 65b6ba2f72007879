package app.core.mobile.page.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.personalinfo.dynamic.NoteListFragment;
import com.elnoren.study.account.AccountManager;

/**
 * The Me tab's section page (opened from the notebook entry): the signed-in user's notes.
 */
public class MineSectionFragment extends NoteListFragment {
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        getArguments().putParcelable(PARAMS, Params.create(AccountManager.getInstance().getAccount().getPuid()));
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.mine_notebook);
    }
}
