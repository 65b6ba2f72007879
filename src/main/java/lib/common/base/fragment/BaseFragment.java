package lib.common.base.fragment;

import android.support.v4.app.Fragment;

/**
 * The base of the app's plain fragments.
 */
public class BaseFragment extends Fragment {
}
