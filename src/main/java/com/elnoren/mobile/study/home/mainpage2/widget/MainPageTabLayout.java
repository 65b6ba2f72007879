/*
 * Keeps its own reference to the pager it was set up with, so refreshTabs can copy the adapter's
 * current page titles onto the existing tabs without rebuilding them.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home page's tab strip over its pager.
 */
public class MainPageTabLayout extends TabLayout {
    private ViewPager viewPager;

    public MainPageTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
        this.viewPager = viewPager;
    }

    /** Shows the pager's current page titles on the tabs. */
    public void refreshTabs() {
        // Before setupWithViewPager, or while the pager has no adapter, there is nothing to read
        // and the tabs stay as they are.
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Stops at the shorter of the two counts: with 3 tabs and 4 pages, only titles 0 to 2 are
        // set.
        for (int i = 0; i < getTabCount() && i < adapter.getCount(); i++) {
            getTabAt(i).setText(adapter.getPageTitle(i));
        }
    }
}
