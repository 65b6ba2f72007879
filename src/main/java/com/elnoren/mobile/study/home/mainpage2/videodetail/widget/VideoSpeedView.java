/*
 * Draws a translucent overlay for a seek gesture: a filled rectangle with a curved bulge on one
 * side, plus a label with an icon. setDirection stores the direction, redraws the arc on the
 * matching side and moves the text, its label and its icon to that side. onMeasure fixes the
 * view's width at half the screen minus 50dp, whatever width the parent offers.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.core.common.util.DisplayUtils;

/**
 * Video speed change panel
 */
public class VideoSpeedView extends RelativeLayout {

    public static enum Direction {
        LEFT,
        RIGHT
    }

    /**
     * Fills a rectangle and a curved cap with the same paint, so the two read as one shape whose
     * rounded side faces the chosen direction.
     */
    public static class ArcView extends View {

        public Rect bounds = new Rect(0, 0, 0, 0);
        public Path arcPath = new Path();

        public Direction direction = Direction.LEFT;
        /**
         * Field initializers run after the View constructor, so getContext() is already set here.
         * The value is in pixels.
         */
        public int arcWidth = DisplayUtils.dpToPx(getContext(), 40);

        public Paint paint = new Paint();

        public ArcView(Context context) {
            this(context, null);
        }

        {
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            // An alpha of 0x3E over white gives a faint white tint.
            paint.setColor(Color.parseColor("#3EFFFFFF"));
        }

        public ArcView(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ArcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public void onDraw(Canvas canvas) {
            arcPath.reset();
            if (direction == Direction.RIGHT) {
                bounds.set(0, 0, getMeasuredWidth() - arcWidth, getMeasuredHeight());
                canvas.drawRect(bounds, paint);

                arcPath.moveTo(getMeasuredWidth() - arcWidth, 0);
                // A quadratic curve reaches halfway to its control point, so a control point
                // 2·arcWidth beyond the chord bows out exactly to the right edge. Example: a width
                // of 300 and an arcWidth of 120 give a rectangle from 0 to 180 and a curve that
                // starts at x 180 and reaches x 300 at mid-height. The fill paint closes the open
                // path back to its start.
                arcPath.quadTo(getMeasuredWidth() + arcWidth, getMeasuredHeight() >> 1, getMeasuredWidth() - arcWidth, getMeasuredHeight());
            }
            else {
                bounds.set(arcWidth, 0, getMeasuredWidth(), getMeasuredHeight());
                canvas.drawRect(bounds, paint);

                arcPath.moveTo(arcWidth, 0);
                // Mirrors the right case: a control point at −arcWidth makes the curve reach x 0
                // at mid-height.
                arcPath.quadTo(-arcWidth, getMeasuredHeight() >> 1, arcWidth, getMeasuredHeight());
            }
            canvas.drawPath(arcPath, paint);
        }

        public void setArcDirection(Direction direction) {
            this.direction = direction;
            invalidate();
        }
    }

    public VideoSpeedView(Context context) {
        super(context);
        initViews();
    }

    public ArcView arcView;
    public TextView speedText;
    /**
     * Separate from the ArcView's own direction field; applyArcDirection copies this value across
     * so the arc and the text stay in step.
     */
    public Direction direction = Direction.LEFT;

    private void initViews() {
        arcView = new ArcView(getContext());
        addView(arcView);

        speedText = new TextView(getContext());
        speedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        speedText.setSingleLine();
        speedText.setEllipsize(TextUtils.TruncateAt.END);
        speedText.setTextColor(Color.parseColor("#FFFFFFFF"));
        speedText.setCompoundDrawablePadding(DisplayUtils.dpToPx(getContext(), 5F));
        addView(speedText);

        // Applies the default LEFT state so the arc and the label are set before the first layout.
        setDirection(direction);
    }

    private void applyArcDirection() {
        arcView.setArcDirection(direction);
    }

    private void updateLayout() {
        LayoutParams layoutParams = (LayoutParams) speedText.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        if (direction == Direction.LEFT) {
            layoutParams.addRule(CENTER_VERTICAL);
            layoutParams.addRule(ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = DisplayUtils.dpToPx(getContext(), 20);
            layoutParams.rightMargin = 0;

            speedText.setText("3X快进中");
            speedText.setGravity(Gravity.LEFT);
            // The relative start drawable puts the icon before the text. The RIGHT case uses the
            // end slot so the icon follows the text.
            speedText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_main_video_fast, 0, 0, 0);
        }
        else {
            layoutParams.addRule(CENTER_VERTICAL);
            layoutParams.addRule(ALIGN_PARENT_RIGHT);
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = DisplayUtils.dpToPx(getContext(), 20);

            speedText.setText("3X快退中");
            speedText.setGravity(Gravity.RIGHT);
            speedText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_main_video_slow, 0);
        }
        speedText.setLayoutParams(layoutParams);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width ignores widthMeasureSpec. Example: a 1080px screen at density 3 gives 540 −
        // 150 = 390px. The height is left to the parent's spec.
        int width = DisplayUtils.getScreenWidth(getContext()) / 2 - DisplayUtils.dpToPx(getContext(), 50);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
        applyArcDirection();
        updateLayout();
    }

    public VideoSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
