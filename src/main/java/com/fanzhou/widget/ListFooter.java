/*
 * The footer row of a paged list, which asks for the next page when it scrolls into view. It
 * starts in the complete state, but only asks once setLoadEnable(true) and a listener are set.
 * While it is loading, onShown asks for nothing more. setLoadComplete re-arms it after a page
 * arrives, and setNoMore shows the last-page text. hide removes it until either of those shows it
 * again.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The footer of a paged list: shown, it asks for the next page (loading); "no more" after the last page.
 */
public class ListFooter extends LinearLayout {
    public static final int STATUS_COMPLETE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_NO_MORE = 2;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final ProgressBar progress;
    private final TextView text;
    private OnLoadMoreListener listener;
    /**
     * Defaults to false, so nothing is requested until the owner enables loading.
     */
    private boolean loadEnable;
    private int status = STATUS_COMPLETE;

    public ListFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 12 dp in pixels, for example 36 on a density-3 screen; the spinner below takes twice
        // this as its side, 24 dp.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(padding * 2, padding * 2));
        text = new TextView(context);
        addView(text);
        // Starts in the complete state with the "more" text showing, so the first onShown can ask
        // for a page.
        setLoadComplete();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
    }

    public int getStatus() {
        return status;
    }

    public void setLoadComplete() {
        status = STATUS_COMPLETE;
        progress.setVisibility(GONE);
        text.setText(R.string.list_footer_more);
        setVisibility(VISIBLE);
    }

    public void setNoMore() {
        status = STATUS_NO_MORE;
        progress.setVisibility(GONE);
        text.setText(R.string.list_footer_no_more);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** Called when the footer comes into the list's view: asks for the next page when there may be one. */
    public void onShown() {
        // All four must hold: a loading or no-more footer, a hidden footer, a disabled footer or a
        // missing listener asks for nothing, which keeps one request in flight at a time.
        if (loadEnable && status == STATUS_COMPLETE && getVisibility() == VISIBLE && listener != null) {
            // The status is set before the listener is called, so a nested onShown during
            // onLoadMore does not ask again.
            status = STATUS_LOADING;
            progress.setVisibility(View.VISIBLE);
            text.setText(R.string.list_footer_loading);
            listener.onLoadMore();
        }
    }
}
