/*
 * Hosts MainPageFragment as a child fragment and forwards tab-bar events to it: selecting the tab
 * passes 0 and reselecting it passes 1 to onTabSelected, each only while the child is attached.
 * The child is created once in onActivityCreated and reused after that.
 */
package home.mainpage;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fanzhou.widget.FragmentTabHost;

import app.core.BaseContainerFragment;

public class MainPageHostFragment extends BaseContainerFragment implements FragmentTabHost.OnTabSelectListener {
    public MainPageFragment fragment;

    @Override
    public void onTabSelected() {
        if (fragment != null && fragment.isAdded()) {
            fragment.onTabSelected(0);
        }
    }

    @Override
    public void onTabReselected() {
        if (fragment != null && fragment.isAdded()) {
            fragment.onTabSelected(1);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The child stays in the child fragment manager when the tab's view is rebuilt: it is added once.
        if (fragment == null) {
            fragment = MainPageFragment.newInstance();
            addChildFragment(fragment, MainPageFragment.class.getName(), true, false);
        }
    }
}
