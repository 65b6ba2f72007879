/*
 * Text row for a note or topic entry of a dynamic list. setDynamicDataInfo only stores the info;
 * nothing is drawn until updateView runs, so the info must be set before updateView is called.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

import com.elnoren.mobile.group.DynamicDataInfo;

import shared.core.app.tab.data.TabItemListener;

/**
 * A note or topic row of a user's dynamic list: its title.
 */
public class ShareDynamicItemView extends AppCompatTextView {
    private DynamicDataInfo info;

    public ShareDynamicItemView(Context context) {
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

    public void setDynamicDataInfo(DynamicDataInfo info) {
        this.info = info;
    }

    public void setContentItemListener(TabItemListener listener) {
    }

    /**
     * A note wins: its title shows even when a topic is also present. With neither a note nor a
     * topic, the previous text stays.
     */
    public void updateView() {
        if (info.getNote() != null) {
            setText(info.getNote().getTitle());
        } else if (info.getTopic() != null) {
            setText(info.getTopic().getContent());
        }
    }
}
