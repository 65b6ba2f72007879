/* Stand-in for the Agora RTC SDK's engine (io.agora.rtc.RtcEngine): no device and no media. Joining a channel
   with a token reports onJoinChannelSuccess (and the connected state) to the handler, leaving reports
   onLeaveChannel, both on the main thread as the SDK does; a handler removed gets no more events. The local
   mute, video and role settings are kept as state (currentChannel/isLocalAudioMuted let the host check them). */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.TextureView;

import java.util.HashSet;
import java.util.Set;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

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
    private boolean localAudioMuted;
    private boolean localVideoEnabled = true;
    private final Set<Integer> mutedRemoteVideos = new HashSet<>();
    private static RtcEngine current;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized void destroy() {
        if (current != null) {
            current.channel = null;
            current.handler = null;
            current = null;
        }
    }

    public static TextureView CreateTextureView(Context context) {
        return new TextureView(context);
    }

    public String currentChannel() {
        return channel;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public int enableAudio() {
        return 0;
    }

    /**
     * Returns 0 and changes nothing, while the SDK's enableVideo turns on the video module.
     */
    public int enableVideo() {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    /**
     * No camera is switched here: the result depends only on the local video flag, while the SDK
     * swaps the front and rear cameras.
     */
    public int switchCamera() {
        return localVideoEnabled ? 0 : ERR_REFUSED;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    /**
     * The canvas is ignored, so nothing is drawn in its view, unlike the SDK, which renders the
     * remote user's video there.
     */
    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    /**
     * Has no effect here, while the SDK stops or resumes receiving every remote user's audio.
     */
    public int muteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        if (muted) {
            mutedRemoteVideos.add(uid);
        } else {
            mutedRemoteVideos.remove(uid);
        }
        return 0;
    }

    public RtcChannel createRtcChannel(String channelId) {
        return new RtcChannel(channelId);
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new Exception("Failed to initialize the RtcEngine: invalid app id");
        }
        current = new RtcEngine(handler);
        return current;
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
        // An empty token is refused here, whereas the SDK also accepts a null token for projects
        // without an app certificate.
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
