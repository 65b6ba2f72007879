package common.lib.browse;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.fragment.HubFragment;
import files.browse.CategoryFragment;

/**
 * The "by category" side of FilesActivity: a hub whose first child is the category list, onto which the
 * category's files are pushed.
 */
public class FileListFragment extends HubFragment {

    public static FileListFragment newInstance() {
        return new FileListFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addChildFragment(CategoryFragment.newInstance(), false, true);
    }
}
