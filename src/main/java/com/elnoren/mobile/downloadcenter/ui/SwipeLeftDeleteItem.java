/*
 * A two-child row that slides horizontally with ViewDragHelper to reveal a trailing panel,
 * reporting open, close and swipe-start transitions to an OnSwipeListener. Child 1 (deleteView)
 * spans the full row and is drawn on top, while child 0 (contentView) sits just to its right, and
 * dragging either child moves both by the same dx. Status comes only from deleteView's left edge,
 * and every layout pass puts the children back in the closed position. Mostly vertical gestures
 * are left to the parent, and horizontal ones go to the drag helper.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.core.common.log.Logger2;

public class SwipeLeftDeleteItem extends FrameLayout {
    public static final String TAG = "TopicFolderListItem";
    /**
     * Child 0 is laid out to the right of deleteView with width swipeWidth, and it comes into view
     * as the row opens.
     */
    public View contentView;
    /**
     * Child 1 is laid out across the full item width and moved to the front; its left edge is 0
     * when closed and -swipeWidth when open.
     */
    public View deleteView;

    public int itemWidth;
    public int itemHeight;

    /**
     * Distance the row travels between closed and open, taken from contentView's measured width.
     */
    public int swipeWidth;
    public int downX, downY;

    public boolean canSlide = true;

    public OnSwipeListener swipeListener;

    public float swipeProgress;
    public enum Status {
        Close, Open, Swiping
    }
    public Status status = Status.Close;

    public SwipeLeftDeleteItem(Context context) {
        this(context, null);
    }

    public SwipeLeftDeleteItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLeftDeleteItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
        deleteView = getChildAt(1);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onLayout runs after this and positions the children from these values; with swipeWidth
        // 0, closed and open would be the same position and status would stay Close.
        swipeWidth = contentView.getMeasuredWidth();
        itemWidth = getMeasuredWidth();
        itemHeight = getMeasuredHeight();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Replaces FrameLayout's placement with the closed layout every time, so any new layout
        // pass snaps an open row shut.
        layoutChildren(false);
        updateStatus();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Always returns true so the drag helper keeps receiving the rest of the gesture once this
        // view handles it.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            downX = Math.abs((int) ev.getX());
            downY = Math.abs((int) ev.getY());
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float disX = Math.abs(Math.abs(ev.getX()) - downX);
            float disY = Math.abs(Math.abs(ev.getY()) - downY);
            Logger2.log(TAG, "onInterceptTouchEvent: " + disX + "dex" + disY + "dex");
            // With disX 10 and disY 30 the move counts as vertical and the parent keeps the
            // gesture for scrolling, and ties also go to the parent.
            if (disX <= disY) {
                return false;
            }
            // A horizontal move stops the parent from intercepting, so a scrolling list cannot
            // take over the swipe mid-drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    public ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public void onViewDragStateChanged(int state) {
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // The helper moves only the captured child, so the other one is shifted by the same dx
            // to keep the two edges touching.
            if (changedView == deleteView) {
                contentView.layout(
                        contentView.getLeft() + dx,
                        contentView.getTop(),
                        contentView.getRight() + dx,
                        contentView.getBottom());
            } else if (changedView == contentView) {
                deleteView.offsetLeftAndRight(dx);
            }
            updateStatus();
            invalidate();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // deleteView's left is held within [-swipeWidth, 0], and contentView's within
            // [itemWidth - swipeWidth, itemWidth], the same range shifted right by itemWidth.
            if (child == deleteView) {
                if (left < -swipeWidth) return -swipeWidth;
                if (left > 0) return 0;
            } else if (child == contentView) {
                if (left < itemWidth - swipeWidth) return itemWidth - swipeWidth;
                if (left > itemWidth) return itemWidth;
            }
            return left;
        }

        @Override
        public boolean tryCaptureView(View v, int pointerId) {
            return canSlide;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // With swipeWidth 200, a release with no velocity at left -120 opens (past -100) and
            // at -80 closes; any leftward fling opens and any rightward fling closes, whatever the
            // position.
            if (xvel == 0 && deleteView.getLeft() < -swipeWidth * 0.5f) {
                openAnimated();
            } else if (xvel < 0) {
                openAnimated();
            } else {
                closeAnimated();
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return swipeWidth;
        }
    };

    public interface OnSwipeListener {
        void onOpened(SwipeLeftDeleteItem swipeLeftDeleteItem);
        void onClosed(SwipeLeftDeleteItem swipeLeftDeleteItem);
        void onSwipeFromClosed(SwipeLeftDeleteItem swipeLeftDeleteItem);
        void onSwipeFromOpened(SwipeLeftDeleteItem swipeLeftDeleteItem);
    }

    /**
     * Must stay below dragCallback, because field initializers run in text order and above it the
     * callback would still be null.
     */
    public ViewDragHelper dragHelper = ViewDragHelper.create(this, dragCallback);

    /**
     * With itemWidth 1080 and swipeWidth 200 this gives deleteView (0,0,1080,h) closed and
     * (-200,0,880,h) open; computeDeleteRect then puts contentView at 1080..1280 or 880..1080.
     */
    private Rect computeSlideRect(boolean isOpen) {
        int left = 0;
        if (isOpen) {
            left -= swipeWidth;
        }
        return new Rect(left, 0, left + itemWidth, 0 + itemHeight);
    }

    private Rect computeDeleteRect(Rect slideRect) {
        int left = slideRect.right;
        return new Rect(left, 0, left + swipeWidth, 0 + itemHeight);
    }

    private void layoutChildren(boolean isOpen) {
        Rect slideRect = computeSlideRect(isOpen);
        deleteView.layout(slideRect.left, slideRect.top, slideRect.right, slideRect.bottom);
        Rect nextRect = computeDeleteRect(slideRect);
        contentView.layout(nextRect.left, nextRect.top, nextRect.right, nextRect.bottom);
        bringChildToFront(deleteView);
    }

    //是否可以滑动
    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }


    public void close(boolean isSmooth) {
        int px = 0;
        int py = 0;
        if (isSmooth) {
            // smoothSlideViewTo returns true when an animation is needed, and the invalidate makes
            // computeScroll run to drive it frame by frame.
            if (dragHelper.smoothSlideViewTo(deleteView, px, py)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            // The instant path lays the children out directly, so no drag callback fires and
            // updateStatus has to be called here.
            layoutChildren(false);
            updateStatus();
        }
    }

    public void closeAnimated() {
        close(true);
    }

    public void open(boolean isSmooth) {
        int px = -swipeWidth;
        int py = 0;
        if (isSmooth) {
            if (dragHelper.smoothSlideViewTo(deleteView, px, py)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            layoutChildren(true);
            updateStatus();
        }
    }

    public void openAnimated() {
        open(true);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each frame advances the settle, and the resulting position changes go through
        // onViewPositionChanged, which moves the other child and updates status.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
            postInvalidate();
        }
    }

    public boolean isOpen() {
        return status == Status.Open;
    }

    private Status computeStatus() {
        int left = deleteView.getLeft();
        if (left == 0) {
            return Status.Close;
        } else if (left == -swipeWidth) {
            return Status.Open;
        } else {
            return Status.Swiping;
        }
    }

    public void updateStatus() {
        Status oldStatus = status;
        status = computeStatus();
        // Listeners hear only transitions: Close to Swiping gives onSwipeFromClosed, Open to
        // Swiping gives onSwipeFromOpened, and reaching either end gives onOpened or onClosed.
        if (oldStatus != status) {
            if (swipeListener != null) {
                if (status == Status.Open) {
                    swipeListener.onOpened(this);
                } else if (status == Status.Close) {
                    swipeListener.onClosed(this);
                } else if (status == Status.Swiping) {
                    if (oldStatus == Status.Close) {
                        swipeListener.onSwipeFromClosed(this);
                    } else if (oldStatus == Status.Open) {
                        swipeListener.onSwipeFromOpened(this);
                    }
                }
            }
        }
    }
}
