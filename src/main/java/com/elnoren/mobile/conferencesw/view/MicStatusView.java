package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.mobile.R;

/**
 * A member's microphone: off (volume -1) or on with its current volume level (0-255).
 */
public class MicStatusView extends ImageView {
    private int from;
    private int userId;
    private boolean normalStatus;

    public MicStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.ic_mic_level);
    }

    /** Where the view is shown: 1 the class's bottom bar. */
    public void setFrom(int from) {
        this.from = from;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /** Whether the microphone shows its plain state (no volume animation). */
    public void setNomalStaus(boolean normalStatus) {
        this.normalStatus = normalStatus;
    }

    public void setVolume(int volume) {
        setActivated(volume >= 0);
        setImageLevel(Math.max(0, volume));
    }
}
