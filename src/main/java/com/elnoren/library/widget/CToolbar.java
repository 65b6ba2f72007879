package com.elnoren.library.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.R;

/**
 * A title bar: a back action on the left and the title in the middle. Clicks on the action go to the
 * OnActionClickListener.
 */
public class CToolbar extends FrameLayout {

    public interface OnActionClickListener {
        void onActionClick(CToolbar toolbar, View action);
    }

    private final ImageView leftAction;
    private final TextView titleView;
    private OnActionClickListener listener;

    public CToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        leftAction = new ImageView(context);
        leftAction.setImageResource(R.drawable.ic_ctoolbar_back);
        leftAction.setScaleType(ImageView.ScaleType.CENTER);
        addView(leftAction, new LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        leftAction.setOnClickListener(v -> {
            if (listener != null) {
                listener.onActionClick(this, v);
            }
        });
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public View getLeftAction() {
        return leftAction;
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }
}
