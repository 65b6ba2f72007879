/*
 * FrameLayout that inflates view_main_page_active2 and pages one MainPageActiveListFragment per
 * tab in a ViewPager that ignores swipes. It serves as a NestedRecyclerHost by exposing the
 * current page's list. Call setFragmentManager before setData, since setData passes fragments only
 * to an existing pagerAdapter. Indicators attached through the bind methods are refreshed whenever
 * data changes.
 */
package com.elnoren.mobile.study.home.mainpage2.active;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveTab;
import com.elnoren.mobile.study.home.mainpage2.widget.MainPageIndicator;
import com.elnoren.mobile.study.home.mainpage2.widget.nested.NestedChildRecyclerView;

import app.core.mobile.study.home.mainpage.active.adapter.ActivePagerAdapter;
import app.core.mobile.study.home.mainpage.nested.host.NestedRecyclerHost;

import java.util.ArrayList;
import java.util.List;

/**
 * 按标签分页展示 MainPageActiveListFragment
 */
public class MainPageActiveView2 extends FrameLayout implements NestedRecyclerHost {

    public MainPageIndicator primaryIndicator;
    public MainPageIndicator secondaryIndicator;
    public NoScrollViewPager viewPager;
    public ActivePagerAdapter pagerAdapter;

    public MainPageActiveView2(@NonNull Context context) {
        this(context, null);
    }

    public MainPageActiveView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainPageActiveView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_main_page_active2, this);
        viewPager = (NoScrollViewPager) findViewById(R.id.vp_main_active);
        viewPager.setNoScroll(true);
        // Retains up to three pages on each side of the current page, so switching among nearby
        // tabs keeps their fragment views.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * The indicator is wired to the pager before it is refreshed and set to the pager's current
     * item.
     */
    public void bindSecondaryIndicator(MainPageIndicator indicator) {
        indicator.setupWithViewPager(viewPager);
        this.secondaryIndicator = indicator;
        this.secondaryIndicator.notifyDataChanged();
        this.secondaryIndicator.setCurrentItem(viewPager.getCurrentItem());
    }

    public void bindPrimaryIndicator(MainPageIndicator indicator) {
        indicator.setupWithViewPager(viewPager);
        this.primaryIndicator = indicator;
        this.primaryIndicator.notifyDataChanged();
        this.primaryIndicator.setCurrentItem(viewPager.getCurrentItem());
    }

    @Override
    public int getScrollOffset() {
        // Uses the view's top within its parent as the host's scroll offset.
        return getTop();
    }

    @Override
    public NestedChildRecyclerView getCurNestedChildRecyclerView() {
        // Null unless an adapter exists and its current fragment is added, so callers must handle
        // null.
        NestedChildRecyclerView ret = null;
        if (pagerAdapter != null) {
            MainPageActiveListFragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment != null && fragment.isAdded()) {
                ret = fragment.getNestedRecyclerView();
            }
        }
        return ret;
    }

    public void setData(List<MainActiveTab> tabs) {
        // Null becomes an empty list. Each call builds new fragments from each tab's catalog id
        // and then refreshes whichever indicators are bound.
        if (tabs == null) tabs = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        for (MainActiveTab tab : tabs) {
            fragments.add(MainPageActiveListFragment.newInstance(MainPageActiveListFragment.Params.create(tab.getCataid())));
        }
        if (pagerAdapter != null) {
            pagerAdapter.setData(fragments, tabs);
        }
        if (primaryIndicator != null) primaryIndicator.notifyDataChanged();
        if (secondaryIndicator != null) secondaryIndicator.notifyDataChanged();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        pagerAdapter = new ActivePagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
    }

    public void refreshList() {
        if (pagerAdapter != null) {
            MainPageActiveListFragment fragment = pagerAdapter.getCurrentFragment();
            // Only an added current fragment is refreshed; other pages are left as they are.
            if (fragment != null && fragment.isAdded()) {
                fragment.refreshData();
            }
        }
    }
}
