/*
 * Extends the indicator library's simple tab title by scaling the whole view to 1.15 when it is
 * selected and back to 1 when it is deselected. Each time, the base class updates its own state
 * first.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * A tab title that grows while its page is selected.
 */
public class ScalePagerTitleView extends SimplePagerTitleView {
    private static final float SELECTED_SCALE = 1.15f;

    public ScalePagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setScaleX(SELECTED_SCALE);
        setScaleY(SELECTED_SCALE);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setScaleX(1f);
        setScaleY(1f);
    }
}
