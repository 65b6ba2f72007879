package app.core.mobile.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's tab fragments.
 */
public class BaseFragment2 extends Fragment {
    /** The fragment was shown or hidden. */
    public void onVisibleChanged(boolean visible) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibleChanged(!hidden);
    }
}
