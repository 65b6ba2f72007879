package com.elnoren.mobile.study.account.cache;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The arrow beside the account field: points down while the saved-accounts popup is closed, up while open.
 */
public class ArrowView extends AppCompatImageView {
    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void expand() {
        setRotation(180);
    }

    public void collapse() {
        setRotation(0);
    }
}
