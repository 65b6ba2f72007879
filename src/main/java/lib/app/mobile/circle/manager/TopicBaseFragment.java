package lib.app.mobile.circle.manager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * A topic list page. A page of a pager loads when it is first shown (the pager marks it visible): reload().
 */
public abstract class TopicBaseFragment extends Fragment {
    private boolean shown;
    private boolean loaded;

    public abstract void reload();

    /** True when the back press was handled by closing the screen. */
    public boolean onBackPressed() {
        return false;
    }

    public boolean canGoBack() {
        return false;
    }

    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing() || !isAdded() || isDetached();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            shown = true;
            loadOnce();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadOnce();
    }

    private void loadOnce() {
        if (shown && !loaded && getView() != null) {
            loaded = true;
            reload();
        }
    }
}
