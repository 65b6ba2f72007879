/*
 * Implements SwipeRecyclerView's load-more view as a 48dp row with one line of text. The list
 * drives it through onLoading, onLoadFinish and onLoadError, which set the text and whether a tap
 * may retry; onWaitToLoadMore hands over the listener that onClick later calls. Only the error
 * state allows a retry, and a tap clears it before loading again, so further taps are ignored
 * until the next error.
 */
package com.elnoren.mobile.app;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.core.common.util.DisplayUtils;

/**
 * The foot of a paged list: tells whether the next page loads, failed or there is none; a tap after a
 * failure loads again.
 */
public class LoadMoreFooter extends LinearLayout implements SwipeRecyclerView.LoadMoreView, View.OnClickListener {
    private final TextView textView;
    private SwipeRecyclerView.LoadMoreListener loadMoreListener;
    private boolean canRetry;

    public LoadMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 48)));
        textView = new TextView(context);
        addView(textView);
        setOnClickListener(this);
    }

    public void setContentColor(int color) {
        setBackgroundColor(color);
    }

    public void setLoadMoreListener(SwipeRecyclerView.LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Showing and hiding only toggle the text; the 48dp row keeps its space either way.
     */
    public void showFooter() {
        textView.setVisibility(VISIBLE);
    }

    public void hideFooter() {
        textView.setVisibility(GONE);
    }

    @Override
    public void onLoading() {
        canRetry = false;
        textView.setText(R.string.string_load_more_loading);
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        canRetry = false;
        // With hasMore true the loading text stays; with false the no-more text is shown.
        textView.setText(hasMore ? R.string.string_load_more_loading : R.string.string_load_more_none);
    }

    @Override
    public void onWaitToLoadMore(SwipeRecyclerView.LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        canRetry = true;
        textView.setText(R.string.string_load_more_error);
    }

    @Override
    public void onClick(View v) {
        if (canRetry && loadMoreListener != null) {
            // Called first so the text switches to loading and canRetry turns off before the
            // listener runs.
            onLoading();
            loadMoreListener.onLoadMore();
        }
    }
}
