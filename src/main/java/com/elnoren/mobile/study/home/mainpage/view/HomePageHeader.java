/*
 * Inflates its layout into itself as a vertical LinearLayout and keeps the zhizhen entry, the
 * search text and the divider views. Taps on the search text go to the listener when one is set.
 * The setters only switch text or visibility, so the caller decides every state. For example,
 * setMultiPage(true) hides the divider.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The home page's header: the zhizhen entry and the search bar, whose text is the header's title. In
 * single-page mode (no tab strip below it) it draws its own bottom divider.
 */
public class HomePageHeader extends LinearLayout {
    public interface OnHomeHeaderClickListener {
        void onSearchClick();
    }

    private final View zhizhenView;
    private final TextView searchView;
    private final View dividerView;
    private OnHomeHeaderClickListener listener;

    public HomePageHeader(Context context) {
        // Passing null attrs lets code build the header without XML.
        this(context, null);
    }

    public HomePageHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_home_page_header, this, true);
        zhizhenView = findViewById(R.id.iv_header_zhizhen);
        searchView = findViewById(R.id.tv_header_search);
        dividerView = findViewById(R.id.view_header_divider);
        // A tap made before any listener is set is ignored.
        searchView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSearchClick();
            }
        });
    }

    public void setOnHomeHeaderClickListener(OnHomeHeaderClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        searchView.setText(title);
    }

    public void setSearchVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the search text also gives up its space in the row.
        searchView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setZhizhenVisible(boolean visible) {
        zhizhenView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMultiPage(boolean multiPage) {
        dividerView.setVisibility(multiPage ? GONE : VISIBLE);
    }
}
