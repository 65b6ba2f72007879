/* Stand-in for the Agora RTC SDK's engine (io.agora.rtc.RtcEngine): no device and no media. Joining a channel
   with a token reports onJoinChannelSuccess (and the connected state) to the handler, leaving reports
   onLeaveChannel, both on the main thread as the SDK does; a handler removed gets no more events. */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

public class RtcEngine {
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_REFUSED = -5;
    private static final int CONNECTION_STATE_DISCONNECTED = 1;
    private static final int CONNECTION_STATE_CONNECTED = 3;
    private static final int CONNECTION_CHANGED_JOIN_SUCCESS = 1;
    private static final int CONNECTION_CHANGED_LEAVE_CHANNEL = 5;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IRtcEngineEventHandler handler;
    private int clientRole;
    private String channel;
    private long joinedAt;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new Exception("Failed to initialize the RtcEngine: invalid app id");
        }
        return new RtcEngine(handler);
    }

    public int setChannelProfile(int profile) {
        if (channel != null) {
            return ERR_REFUSED;
        }
        return 0;
    }

    public int setClientRole(int role) {
        int old = clientRole;
        clientRole = role;
        if (channel != null && old != role) {
            post(h -> h.onClientRoleChanged(old, role));
        }
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(channelName)) {
            return ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return ERR_REFUSED;
        }
        channel = channelName;
        joinedAt = SystemClock.elapsedRealtime();
        post(h -> {
            h.onConnectionStateChanged(CONNECTION_STATE_CONNECTED, CONNECTION_CHANGED_JOIN_SUCCESS);
            h.onJoinChannelSuccess(channelName, optionalUid, 0);
        });
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        channel = null;
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        post(h -> {
            h.onConnectionStateChanged(CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGED_LEAVE_CHANNEL);
            h.onLeaveChannel(stats);
        });
        return 0;
    }

    public void removeHandler(IRtcEngineEventHandler handler) {
        if (this.handler == handler) {
            this.handler = null;
        }
    }

    private interface Event {
        void deliver(IRtcEngineEventHandler handler);
    }

    private void post(Event event) {
        mainHandler.post(() -> {
            if (handler != null) {
                event.deliver(handler);
            }
        });
    }
}
