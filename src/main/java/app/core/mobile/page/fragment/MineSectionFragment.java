package app.core.mobile.page.fragment;

import android.support.v4.app.Fragment;

/**
 * The Me tab's section page (opened from the notebook entry).
 */
public class MineSectionFragment extends Fragment {
}
