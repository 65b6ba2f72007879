/*
 * Builds one title view per page of the pager's adapter and keeps the marked title in step with
 * the pager. setupWithViewPager must come before notifyDataChanged, because without a pager the
 * rebuild yields no titles. Page changes flow from the pager into setCurrentItem, and taps flow
 * back through viewPager.setCurrentItem. show and hide fade the whole row and share its animator.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A row of page titles for a ViewPager: the current page's title is marked, a tap selects a page.
 * Several indicators may follow one pager.
 */
public class MainPageIndicator extends LinearLayout {
    private final LinearLayout tabsView;
    private final View bottomDivider;
    private final View moreButton;
    private ViewPager viewPager;

    public MainPageIndicator(Context context) {
        this(context, null);
    }

    public MainPageIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_main_page_indicator, this, true);
        tabsView = findViewById(R.id.ll_indicator_tabs);
        bottomDivider = findViewById(R.id.view_indicator_divider);
        moreButton = findViewById(R.id.iv_indicator_more);
    }

    public void setShowBottomDivider(boolean show) {
        bottomDivider.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowMoreButton(boolean show) {
        moreButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setupWithViewPager(ViewPager pager) {
        this.viewPager = pager;
        // A listener is added on each call and never removed, so every indicator set up with the
        // pager keeps following it.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentItem(position);
            }
        });
    }

    /** Rebuilds the titles from the pager's adapter. */
    public void notifyDataChanged() {
        // Old titles are removed first, so repeated calls never stack duplicate rows.
        tabsView.removeAllViews();
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_main_page_indicator, tabsView, false);
            tab.setText(adapter.getPageTitle(i));
            final int position = i;
            // Tapping only moves the pager; the title is marked when the pager's page-change
            // callback calls setCurrentItem.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabsView.addView(tab);
        }
        // Marks the pager's current page at once, because no page-change event fires just for
        // rebuilding the titles.
        setCurrentItem(viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    public void setCurrentItem(int position) {
        for (int i = 0; i < tabsView.getChildCount(); i++) {
            TextView tab = (TextView) tabsView.getChildAt(i);
            // A position outside the rows, such as -1, leaves every title unmarked.
            tab.setSelected(i == position);
            tab.setTextColor(ContextCompat.getColor(getContext(), i == position
                    ? R.color.home_indicator_selected : R.color.home_indicator_normal));
        }
    }

    public void show(boolean animate) {
        // Cancelling drops a running fade-out, and with it the end action that would set the view
        // to GONE after this show.
        animate().cancel();
        setVisibility(VISIBLE);
        setAlpha(1f);
        if (animate) {
            // Starting from alpha 0 with the view already VISIBLE makes the fade run 0 to 1 over
            // 150 ms.
            setAlpha(0f);
            animate().alpha(1f).setDuration(150).start();
        }
    }

    public void hide(boolean animate) {
        if (animate) {
            // Visibility changes only when the fade ends; alpha is then put back to 1, so a later
            // show without animation is fully opaque.
            animate().alpha(0f).setDuration(150).withEndAction(() -> {
                setVisibility(GONE);
                setAlpha(1f);
            }).start();
        } else {
            setVisibility(GONE);
        }
    }
}
