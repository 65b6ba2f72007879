/*
 * Shows one user's video view, taken from UserStatusData.mView, filling the frame, or a centred
 * text when that user or view is missing. setUser swaps the content each time, and setIsFullScreen
 * only changes the background colour.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.UserStatusData;

/**
 * The first page of the online class: the screen being shared, full size, or a note that nobody shares.
 */
public class MeetMainView extends FrameLayout {
    private final TextView emptyView;
    private boolean fullScreen;

    public MeetMainView(Context context) {
        super(context);
        emptyView = new TextView(context);
        emptyView.setText(R.string.course_online_no_screen_share);
        // These centred wrap-content params stay on emptyView after it is removed. A later plain
        // addView(emptyView) reuses them and keeps the text centred.
        addView(emptyView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
    }

    public void setUser(UserStatusData user) {
        // This clears the previous video as well as emptyView, so exactly one child remains
        // afterwards.
        removeAllViews();
        TextureView view = user == null ? null : user.mView;
        if (view == null) {
            addView(emptyView);
            return;
        }
        // A View can have only one parent, and addView throws IllegalStateException if the
        // TextureView is still attached elsewhere. It is therefore detached from its old parent
        // first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setIsFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        // Only the colour resource changes with the flag; the view's size and layout are not
        // touched here.
        setBackgroundResource(fullScreen ? R.color.meet_fullscreen_bg : R.color.meet_page_bg);
    }
}
