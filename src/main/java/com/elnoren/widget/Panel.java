/*
 * A LinearLayout that finds its handle and content children by id name when inflated, then lets a
 * tap on the handle toggle the content with a 300 ms vertical slide. Opening shows the content
 * first and slides it up from its own height. Closing slides it down and hides it only when the
 * slide ends. The interpolator and whether the handle's selected state follows the panel should be
 * set before any tap.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import support.lib.util.ResUtils;

/**
 * A sliding panel: its handle (id panelHandle) opens and closes its content (id panelContent), which slides in
 * and out with the interpolator set.
 */
public class Panel extends LinearLayout {
    private View handle;
    private View content;
    private Interpolator interpolator;
    private boolean changeHandle = true;

    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Panel(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Ids are resolved by name at runtime. If a layout lacks either id, no click listener is
        // set and the panel never toggles.
        handle = findViewById(ResUtils.getResId(getContext(), "id", "panelHandle"));
        content = findViewById(ResUtils.getResId(getContext(), "id", "panelContent"));
        if (handle != null && content != null) {
            handle.setOnClickListener(v -> toggle());
        }
    }

    private void toggle() {
        // Anything other than VISIBLE, such as GONE or INVISIBLE, counts as closed, so the tap
        // opens the panel.
        boolean open = content.getVisibility() != VISIBLE;
        if (open) {
            // The content is made visible before animating so the slide in can be seen. Closing
            // instead waits for the animation to end.
            content.setVisibility(VISIBLE);
        }
        if (changeHandle) {
            handle.setSelected(open);
        }
        // Y offsets are relative to the content's own place. Opening runs from its height to 0 and
        // closing from 0 to its height; with a height of 200, opening slides up from 200 px below.
        TranslateAnimation slide = new TranslateAnimation(0, 0, open ? content.getHeight() : 0, open ? 0 : content.getHeight());
        slide.setDuration(300);
        if (interpolator != null) {
            slide.setInterpolator(interpolator);
        }
        // Only the close path hides the view, and only after the slide, so the content stays drawn
        // while it moves out.
        if (!open) {
            slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    content.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        content.startAnimation(slide);
    }

    public View getHandle() {
        return handle;
    }

    public View getContent() {
        return content;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /** Whether the handle shows the open state (selected) as the panel opens and closes. */
    public void setChangeHandle(boolean changeHandle) {
        this.changeHandle = changeHandle;
    }
}
