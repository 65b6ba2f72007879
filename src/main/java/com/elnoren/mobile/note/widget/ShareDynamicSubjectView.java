/*
 * Shows a shared subject's title from a DynamicDataInfo as a 15sp row with 30px top and bottom
 * padding. setPaddingLeft and setPaddingRight replace one side and keep the others.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

import com.elnoren.mobile.group.DynamicDataInfo;

/**
 * A shared subject row of a user's dynamic list: its title.
 */
public class ShareDynamicSubjectView extends AppCompatTextView {
    public ShareDynamicSubjectView(Context context) {
        super(context);
        setPadding(0, 30, 0, 30);
        setTextSize(15);
    }

    public void setPaddingLeft(int padding) {
        setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setPaddingRight(int padding) {
        setPadding(getPaddingLeft(), getPaddingTop(), padding, getPaddingBottom());
    }

    public void setDynamicRecommendInfo(DynamicDataInfo info) {
        // A null data object leaves the row empty rather than throwing.
        setText(info.getData() == null ? null : info.getData().getTitle());
    }
}
