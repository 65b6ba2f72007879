/*
 * Shows one HelpMessageItemView row for each help message held by LessonOnlineManager. refresh
 * rebuilds the whole list from that shared instance each time it is called.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;

/**
 * The host's list of groups calling for help in the running group discussion.
 */
public class HelpMessageView extends LinearLayout {
    private HelpMessageItemView.HelpMessageListener listener;

    public HelpMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setListener(HelpMessageItemView.HelpMessageListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the rows first, so a message that is no longer in the manager's list disappears and
     * nothing is shown twice.
     */
    public void refresh() {
        removeAllViews();
        for (HelpMessage message : LessonOnlineManager.getInstance(getContext()).getHelpMessages()) {
            // Each row keeps the listener that is set at this moment, so setListener must be
            // called before refresh for the rows to report clicks.
            addView(new HelpMessageItemView(getContext(), message, listener));
        }
    }
}
