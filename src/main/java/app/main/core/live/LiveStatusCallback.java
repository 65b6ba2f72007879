package app.main.core.live;

import com.elnoren.mobile.live.LiveStatus;

/**
 * Hears a live lesson's status.
 */
public interface LiveStatusCallback {
    void onLiveStatus(LiveStatus liveStatus);
}
