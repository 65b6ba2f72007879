/*
 * Builds a title bar entirely in code: a 48dp back icon at the start, a centred title, and at the
 * end a row holding a text action that screens may extend with their own views. The left icon and
 * the right text share one click handler, which passes the clicked view to the single listener, so
 * a listener tells them apart by comparing the view with getLeftAction or getRightAction. Views
 * added to getRightActionLayout get no click wiring from the bar.
 */
package com.elnoren.library.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

    /** The left action: an icon that callers may change. */
    public static class ActionView extends ImageView {
        public ActionView(Context context) {
            super(context);
        }

        public void setActionIcon(int resId) {
            setImageResource(resId);
        }
    }

    private final ActionView leftAction;
    private final TextView titleView;
    private final LinearLayout rightActionLayout;
    private final TextView rightAction;
    private OnActionClickListener listener;

    public CToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48dp in pixels, for example 144px at density 3; it sizes the back icon and the right
        // row's height, and a quarter of it sets the text action's side padding.
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        leftAction = new ActionView(context);
        leftAction.setImageResource(R.drawable.ic_ctoolbar_back);
        leftAction.setScaleType(ImageView.ScaleType.CENTER);
        // START and END gravity follow the layout direction, so in right-to-left layouts the back
        // icon sits on the right.
        addView(leftAction, new LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        rightActionLayout = new LinearLayout(context);
        rightActionLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(rightActionLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, size, Gravity.END | Gravity.CENTER_VERTICAL));
        rightAction = new TextView(context);
        rightAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightAction.setGravity(Gravity.CENTER);
        rightAction.setPadding(size / 4, 0, size / 4, 0);
        rightActionLayout.addView(rightAction, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, size));
        // The listener is checked at click time, so one set after construction, or cleared to
        // null, takes effect at once.
        View.OnClickListener click = v -> {
            if (listener != null) {
                listener.onActionClick(this, v);
            }
        };
        leftAction.setOnClickListener(click);
        rightAction.setOnClickListener(click);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ActionView getLeftAction() {
        return leftAction;
    }

    /**
     * Starts with no text, so until a caller sets some it is an empty tappable strip as wide as
     * its padding.
     */
    public TextView getRightAction() {
        return rightAction;
    }

    /** The right end of the bar, where screens add their own actions. */
    public LinearLayout getRightActionLayout() {
        return rightActionLayout;
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }
}
