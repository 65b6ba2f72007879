/*
 * Builds a vertical option button with an icon above a single-line caption, centred horizontally.
 * Every constructor leads to the three-argument one, which sets orientation and gravity and then
 * adds the two child views, so each instance gets them exactly once.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.common.util.DisplayUtils;

public class VideoOptionButton extends LinearLayout {

    public ImageView icon;
    public TextView desc;

    public VideoOptionButton(Context context) {
        this(context, null);
    }

    private void initViews() {
        icon = new ImageView(getContext());
        addView(icon, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        desc = new TextView(getContext());
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        desc.setTextColor(Color.parseColor("#333333"));
        desc.setSingleLine();
        desc.setEllipsize(TextUtils.TruncateAt.END);
        MarginLayoutParams params = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sets a 4dp gap between the icon and the caption, converted to pixels for the current
        // density.
        params.topMargin = DisplayUtils.dpToPx(getContext(), 4f);
        addView(desc, params);
    }

    public void setImage(@DrawableRes int resId) {
        icon.setImageResource(resId);
    }

    /**
     * Resets the colour to the default grey, which undoes any colour set earlier through
     * setDescWithColor.
     */
    public void setDesc(String string) {
        desc.setText(string);
        desc.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * As the ColorInt annotation states, colorId is a packed ARGB colour value, not a resource id.
     */
    public void setDescWithColor(String string, @ColorInt int colorId) {
        desc.setText(string);
        desc.setTextColor(colorId);
    }

    public VideoOptionButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoOptionButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        initViews();
    }
}
