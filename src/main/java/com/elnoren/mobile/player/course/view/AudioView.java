package com.elnoren.mobile.player.course.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Covers the player while an audio-only line plays; a tap goes back to the default video line.
 */
public class AudioView extends TextView {
    private ClickListener clickListener;

    public AudioView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setText(R.string.course_player_audio_back_to_video);
        setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick();
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onClick();
    }
}
