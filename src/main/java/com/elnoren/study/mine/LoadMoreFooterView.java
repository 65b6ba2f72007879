/*
 * Shows a status line under a RecyclerView list (loading, more available, or nothing more) and
 * starts loading the next page. setRecyclerView attaches the scroll listener and enables the
 * footer. Reaching the last item or tapping the text calls startLoading, which sets loading, shows
 * the loading text at once and calls the listener's onRefresh. The caller then calls finishLoading
 * and setHasMore, then scheduleUpdate, which refreshes the text after the medium animation delay.
 * Each text refresh ends in updateVisibility, which needs the attached RecyclerView to use a
 * LinearLayoutManager.
 */
package com.elnoren.study.mine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.mine.MineRefreshListener;

public class LoadMoreFooterView extends FrameLayout {

    public TextView footerText;
    /**
     * Set by the caller through setHasMore. While true, the footer stays visible and scrolling to
     * the end triggers a load.
     */
    public boolean hasMore;
    /**
     * Stops a second load from starting; only finishLoading clears it.
     */
    public boolean loading;
    /**
     * Starts false, so the footer stays hidden and ignores clicks and scrolls until
     * setRecyclerView or enable(true) is called.
     */
    public boolean enabled;

    public RecyclerView recyclerView;
    public MineRefreshListener loadMoreListener;

    public LoadMoreFooterView(@NonNull Context context) {
        super(context);
        initView();
    }

    public LoadMoreFooterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadMoreFooterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public LoadMoreFooterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Builds the single centered text child with 12dp of vertical padding, converted to pixels for
     * the screen density, then schedules the first text update. Because enabled is still false,
     * that update hides the text.
     */
    private void initView() {
        footerText = new TextView(getContext());
        footerText.setTextColor(0xffb3b3b3);
        footerText.setTextSize(14);
        footerText.setGravity(Gravity.CENTER);
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        footerText.setPadding(0, padding, 0, padding);
        // clickListener is a field initializer, which Java runs before the constructor body, so it
        // is already assigned here.
        footerText.setOnClickListener(clickListener);
        addView(footerText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setBackgroundColor(0xfff5f6f8);

        scheduleUpdate();
    }

    /**
     * A tap starts a load only when the footer is enabled, idle and has more data. The
     * instrumentation enter and exit calls bracket the handling.
     */
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (isEnabledState() && !loading && hasMore) {
                startLoading();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * While loading, the text changes at once. Otherwise the update is posted after the platform's
     * medium animation time, so finishing a load does not swap the text instantly.
     */
    public void scheduleUpdate() {
        if (!loading) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateText();
                }
            }, getResources().getInteger(android.R.integer.config_mediumAnimTime));
        } else {
            updateText();
        }
    }

    private void updateText() {
        if (loading) {
            footerText.setText(R.string.load_more_footer_loading);
        } else if (hasMore) {
            footerText.setText(R.string.load_more_footer_more);
        } else {
            footerText.setText(R.string.load_more_footer_no_more);
        }
        updateVisibility();
    }

    /**
     * Skips setVisibility when the text already has the requested state.
     */
    private void setShown(int visibility) {
        if (visibility != footerText.getVisibility()) {
            footerText.setVisibility(visibility);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public LoadMoreFooterView setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        return this;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public LoadMoreFooterView finishLoading() {
        loading = false;
        return this;
    }

    public void startLoading() {
        if (loading) {
            return;
        }
        loading = true;
        scheduleUpdate();
        if (loadMoreListener != null) {
            loadMoreListener.onRefresh();
        }
    }

    public void show() {
        setShown(View.VISIBLE);
    }

    public void hide() {
        setShown(View.GONE);
    }

    /**
     * Reports only the text child's visibility and ignores the state of this view and its parents.
     */
    @Override
    public boolean isShown() {
        return footerText.getVisibility() == View.VISIBLE;
    }

    public boolean isEnabledState() {
        return enabled;
    }

    /**
     * Sets visibility straight from the flag, without the hasMore and fit checks that
     * updateVisibility applies.
     */
    public void enable(boolean enable) {
        enabled = enable;
        setShown(enable ? VISIBLE : GONE);
    }

    /**
     * Both callbacks do nothing while the footer is disabled.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (!isEnabledState()) {
                return;
            }
            updateVisibility();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (!isEnabledState()) {
                return;
            }
            if (hasMore()) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires when the last item is at least partly visible, e.g. 20 items with last
                // visible position 19. Repeated scroll events do no harm because startLoading
                // returns early while loading.
                if (layoutManager.getItemCount() == layoutManager.findLastVisibleItemPosition() + 1) {
                    startLoading();
                }
            }
        }
    };

    /**
     * Hidden when disabled and always shown while more data exists.
     */
    public void updateVisibility() {
        if (!isEnabledState()) {
            hide();
            return;
        }

        boolean shouldShow;
        if (!hasMore()) {
            // Without more data, the footer only shows when the list does not fit on screen
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            final int totalCount = layoutManager.getItemCount();
            final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            final int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

            // The first visible item may be cut off at the top, so it is excluded unless it is
            // item 0 or the only item counted. For example, first 0 and last complete 4 give 5,
            // first 3 and last 7 give 4, and first and last both 5 give 1.
            int visibleCount;
            if (firstVisibleItem == 0 || firstVisibleItem == lastVisibleItem) {
                visibleCount = lastVisibleItem - firstVisibleItem + 1;
            } else {
                visibleCount = lastVisibleItem - firstVisibleItem;
            }

            // With 8 items and 5 counted, the footer shows. When no item is completely visible,
            // the last position is -1 and the footer hides.
            shouldShow = totalCount > visibleCount && lastVisibleItem != -1;
        } else {
            shouldShow = true;
        }

        if (shouldShow) {
            show();
        } else {
            hide();
        }
    }

    public void setOnLoadMoreListener(MineRefreshListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Registers the listener only for a non-null view that differs from the stored one, so passing
     * the same view twice adds it once. The footer is enabled even when null is passed.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null && this.recyclerView != recyclerView) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        this.enabled = true;
    }

}
