/*
 * Lists the groups from LessonOnlineManager's lessonGroupData and reports user actions to one
 * GroupClickListener. A tap on a group row, the microphone checkbox, the manage action or the
 * close action each call their own listener method. refresh rebuilds the rows from the manager's
 * current data, and the stored mode is kept for callers to read.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;

/**
 * The groups of the running group discussion (mode 0: the class's list, to enter one; mode 1: the user is in
 * a group), with the microphone switch and the manage and close actions.
 */
public class LessonGroupView extends LinearLayout {
    public interface GroupClickListener {
        void onGroupClick(LessonGroup lessonGroup);

        void onGroupViewClosed();

        /** 0 manage the groups, 1 show the class card. */
        void onGroupActionClick(int type);

        void onMicCheckChanged();
    }

    /**
     * Public so that callers can read or set the checked state directly. A click only notifies the
     * listener, which decides what the new state means.
     */
    public CheckBox muteCheckBox;
    private final LinearLayout listLayout;
    private GroupClickListener listener;
    /**
     * Set and read only through setMode and getMode. Neither refresh nor any click handler in this
     * class consults it.
     */
    private int mode;

    public LessonGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_lesson_group, this, true);
        muteCheckBox = findViewById(R.id.cb_group_mic);
        listLayout = findViewById(R.id.ll_groups);
        // These lambdas read the listener field when the click happens, not when they are created.
        // setOnGroupClickListener therefore only has to run before the first tap, and a listener
        // that is set later still takes effect.
        muteCheckBox.setOnClickListener(v -> listener.onMicCheckChanged());
        findViewById(R.id.tv_group_manage).setOnClickListener(v -> listener.onGroupActionClick(0));
        findViewById(R.id.tv_group_close).setOnClickListener(v -> listener.onGroupViewClosed());
    }

    public void setOnGroupClickListener(GroupClickListener listener) {
        this.listener = listener;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The old rows are removed before the null check. When there is no data or no group list, the
     * view ends up empty rather than showing stale groups.
     */
    public void refresh() {
        listLayout.removeAllViews();
        LessonGroupData data = LessonOnlineManager.getInstance(getContext()).lessonGroupData;
        if (data == null || data.getGroups() == null) {
            return;
        }
        for (final LessonGroup group : data.getGroups()) {
            TextView item = new TextView(getContext());
            // The group's name and student count fill the course_online_group_item string.
            item.setText(getContext().getString(R.string.course_online_group_item, group.getGroupName(), group.getStuNum()));
            // Each row captures its own final group, so a tap reports the group of that row.
            item.setOnClickListener(v -> listener.onGroupClick(group));
            listLayout.addView(item);
        }
    }
}
