package app.core.mobile.study.home.mainpage.unit;

import android.support.v4.app.Fragment;

/**
 * Picks the unit whose page the home tab shows; the home page opens it when its tab is tapped again.
 */
public class UnitSelectFragment extends Fragment {
    public static UnitSelectFragment newInstance() {
        return new UnitSelectFragment();
    }
}
