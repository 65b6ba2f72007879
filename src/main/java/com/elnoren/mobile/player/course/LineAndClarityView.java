/*
 * Builds a vertical, centred list of white text items, one for each line of a CourseVideo, each
 * labelled with that line's getPx text. setVideoData replaces any earlier items, and it must run
 * before taps mean anything. A tap stores the item's index as the selected line position. It then
 * passes the line at that index to the listener, if one is set, through getCurrentClarity.
 * selectClarityPosition is only stored and returned here.
 */
package com.elnoren.mobile.player.course;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.video.VideoLineBean;
import com.elnoren.mobile.player.course.model.CourseVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the lines of a course video; tapping one selects it and tells the listener.
 */
public class LineAndClarityView extends LinearLayout {
    /**
     * Kept index-aligned with the child views, because each click handler looks up its line here
     * by the index it captured.
     */
    private final List<VideoLineBean> lines = new ArrayList<>();
    /**
     * setVideoData does not reset this, so it starts at 0 (the first line) and may point past a
     * shorter new list.
     */
    private int selectLinePosition;
    private int selectClarityPosition;
    private OnChangeVideoLineListener onChangeVideoLineListener;

    public LineAndClarityView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    public void setVideoData(CourseVideo courseVideo) {
        // Both lists are cleared together so view index and line index stay equal; otherwise a
        // second call would append items whose positions refer to the new list.
        lines.clear();
        removeAllViews();
        if (courseVideo.getVideoLines() != null) {
            lines.addAll(courseVideo.getVideoLines());
        }
        for (int i = 0; i < lines.size(); i++) {
            // A final copy of the loop index, so each click handler keeps its own item's position.
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(lines.get(i).getPx());
            item.setTextColor(Color.WHITE);
            item.setPadding(24, 16, 24, 16);
            item.setOnClickListener(v -> {
                // The position is stored before the listener runs, so a listener that reads
                // getSelectLinePosition sees the new value.
                setSelectLinePosition(position);
                if (onChangeVideoLineListener != null) {
                    // For example, tapping the third item sets position 2 and passes lines.get(2).
                    onChangeVideoLineListener.onChangeVideoLine(getCurrentClarity());
                }
            });
            addView(item);
        }
    }

    /** The selected line, or null when the selection is past the last line. */
    public VideoLineBean getCurrentClarity() {
        // With two lines, position 2 gives null, and so does a negative value set through
        // setSelectLinePosition.
        return selectLinePosition >= 0 && selectLinePosition < lines.size() ? lines.get(selectLinePosition) : null;
    }

    public int getSelectLinePosition() {
        return selectLinePosition;
    }

    public void setSelectLinePosition(int selectLinePosition) {
        this.selectLinePosition = selectLinePosition;
    }

    public int getSelectClarityPosition() {
        return selectClarityPosition;
    }

    public void setSelectClarityPosition(int selectClarityPosition) {
        this.selectClarityPosition = selectClarityPosition;
    }

    public void setOnChangeVideoLineListener(OnChangeVideoLineListener listener) {
        onChangeVideoLineListener = listener;
    }

    public interface OnChangeVideoLineListener {
        void onChangeVideoLine(VideoLineBean videoLineBean);
    }
}
