/*
 * Lets the fragment of the current tab hear when its tab is selected or tapped again. After each
 * tab change, the pending fragment transactions are run and the fragment stored under the current
 * tab's tag is looked up. If that fragment implements OnTabSelectListener, it is told it was
 * selected. Choosing the tab that is already current tells it it was reselected. setup must run
 * first, because every lookup goes through the manager it stores.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;

/**
 * A tab host whose tab fragments hear when their tab is selected and when it is tapped again.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {
    private FragmentManager fragmentManager;

    public interface OnTabSelectListener {
        void onTabSelected();

        void onTabReselected();
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        fragmentManager = manager;
    }

    @Override
    public void setCurrentTab(int index) {
        // A repeat tap on the current tab goes only to its fragment and returns, so the base class
        // never handles it; with no listener fragment the call falls through to the base class.
        if (index == getCurrentTab() && currentListener() != null) {
            currentListener().onTabReselected();
            return;
        }
        super.setCurrentTab(index);
    }

    @Override
    public void onTabChanged(String tabId) {
        // The base class commits the switch of fragments; running the pending transactions next
        // attaches the new fragment so the tag lookup below can find it.
        super.onTabChanged(tabId);
        if (fragmentManager != null) {
            fragmentManager.executePendingTransactions();
            OnTabSelectListener listener = currentListener();
            if (listener != null) {
                listener.onTabSelected();
            }
        }
    }

    private OnTabSelectListener currentListener() {
        // Before setup the manager is null and no listener is found; a fragment that does not
        // implement the interface also gives null.
        Fragment fragment = fragmentManager == null ? null : fragmentManager.findFragmentByTag(getCurrentTabTag());
        return fragment instanceof OnTabSelectListener ? (OnTabSelectListener) fragment : null;
    }
}
