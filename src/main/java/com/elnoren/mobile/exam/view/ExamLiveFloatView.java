/*
 * Shows a camera preview texture in its own small window over other content and lets the user drag
 * that window around the screen. initView prepares the window parameters and inflates the preview
 * layout, showFloat adds the window and hideFloat removes it. Once attached, the window is sized
 * to the preview, placed at the stored position or at a default near the top-right, and given its
 * drag limits. Each drag step clamps the position to the screen and saves it in
 * FloatPositionStore, so the next attach restores it.
 */
package com.elnoren.mobile.exam.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

import app.base.util.ScreenUtils;
import app.core.common.util.DisplayUtils;
import app.core.mobile.exam.live.FloatPositionStore;

public class ExamLiveFloatView extends FrameLayout {
    public View contentView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public TextureView previewView;

    /**
     * Largest x and y that keep the whole window on the real screen. They are set after attach and
     * are 0 until then.
     */
    public int maxX;
    public int maxY;

    /**
     * Raw screen position of the last handled touch, so each move applies only the change since
     * the previous event.
     */
    public float touchStartY = 0;
    public float touchStartX = 0;

    public ExamLiveFloatView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ExamLiveFloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExamLiveFloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        initWindowParams();
        // With a root given, inflate returns the root itself, so contentView is this view.
        contentView = inflate(getContext(), R.layout.view_streamer_exam,this);
        previewView = findViewById(R.id.sv_previewer);
        previewView.setOpaque(true);
    }

    private void initWindowParams() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = 1000;
        // The window takes no key focus and passes touches outside its bounds to the windows
        // behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Top-left gravity makes x and y offsets from the screen's top-left corner, which the 0 to
        // maxX and 0 to maxY clamping relies on.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
    }

    public void hideFloat() {
        try {
            // Keeps the window's current parameters, including the dragged position, so a later
            // showFloat adds the window back where it was.
            layoutParams = (WindowManager.LayoutParams) contentView.getLayoutParams();
            contentView.setVisibility(View.GONE);
            // Removal happens only while attached, and the catch block absorbs any other failure.
            if (isAttachedToWindow()) {
                windowManager.removeView(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showFloat() {
        if (!isAttachedToWindow()) {
            // Adding is skipped when already attached, so repeated calls only make the content
            // visible.
            windowManager.addView(this,layoutParams);
        }
        contentView.setVisibility(View.VISIBLE);
    }

    public TextureView getPreviewView(){
        return previewView;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted so it runs after layout, when the preview has its size.
        post(() -> {
            int width = previewView.getWidth();
            int height = previewView.getHeight();

            layoutParams.width = width;
            layoutParams.height = height;

            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);

            int w = metrics.widthPixels;
            int h = metrics.heightPixels;
            // Example: a 1080 px wide screen and a 300 px wide preview give maxX 780.
            maxX = w - width;
            maxY = h - height;

            if (FloatPositionStore.hasPosition()) {
                layoutParams.x = FloatPositionStore.getX();
                layoutParams.y = FloatPositionStore.getY();
            } else {
                // The first placement sits 10 dp from the right edge and 55 dp below the status
                // bar, and it is saved so later attaches reuse it.
                int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
                int x = w - width - DisplayUtils.dp2px(getContext(),10);
                int y = statusBarHeight + DisplayUtils.dp2px(getContext(),55);
                layoutParams.x = x;
                layoutParams.y = y;
                FloatPositionStore.setX(x);
                FloatPositionStore.setY(y);
            }
            windowManager.updateViewLayout(ExamLiveFloatView.this, layoutParams);
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float deltaX = event.getRawX() - touchStartX;
                float deltaY = event.getRawY() - touchStartY;

                // 移动气泡。
                int x = layoutParams.x + (int) deltaX;
                int y = layoutParams.y + (int) deltaY;

                // Example: x 100 dragged 20 px right becomes 120, while a result of 800 with maxX
                // 780 is clamped to 780.
                if (x < 0) {
                    x = 0;
                }

                if (y < 0) {
                    y = 0;
                }

                if (x > maxX) {
                    x = maxX;
                }

                if (y > maxY) {
                    y = maxY;
                }
                FloatPositionStore.setX(x);
                FloatPositionStore.setY(y);
                layoutParams.x = x;
                layoutParams.y = y;

                // 更新布局。
                windowManager.updateViewLayout(ExamLiveFloatView.this, layoutParams);
                // Resetting the start point makes the next move an incremental step.
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                break;
            }
            case MotionEvent.ACTION_UP:
                // A click is reported on every release, including one that ends a drag.
                performClick();
                break;
        }
        // 消耗触摸事件
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
