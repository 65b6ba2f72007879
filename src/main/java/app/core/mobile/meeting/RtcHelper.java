package app.core.mobile.meeting;

import android.content.Context;
import android.text.TextUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Shares the screen: a second RTC engine joins the class channel under the user's screen uid and
 * publishes the screen there. The listener hears when it must retry or rejoin, and errors.
 */
public class RtcHelper {
    public interface Listener {
        void onRetry();

        void onRejoin();

        void onError(int err);
    }

    private static RtcHelper instance;
    private Listener listener;
    private RtcEngine engine;
    private String token;
    private String channel;
    private int uid;

    private final IRtcEngineEventHandler handler = new IRtcEngineEventHandler() {
        @Override
        public void onError(int err) {
            if (listener != null) {
                listener.onError(err);
            }
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            // 5: the connection failed; the class decides whether to retry.
            if (state == 5 && listener != null) {
                listener.onRetry();
            }
        }
    };

    public static synchronized RtcHelper getInstance() {
        if (instance == null) {
            instance = new RtcHelper();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void join(Context context, String appId, String token, String channel, int uid, VideoEncoderConfiguration config) {
        this.token = token;
        this.channel = channel;
        this.uid = uid;
        try {
            if (engine == null) {
                engine = RtcEngine.create(context, appId, handler);
            }
            engine.setClientRole(1);
            engine.setVideoEncoderConfiguration(config);
            if (engine.joinChannel(token, channel, "screen", uid) < 0 && listener != null) {
                listener.onRejoin();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(-1);
            }
        }
    }

    /** Joins again with the last token. */
    public void rejoin() {
        rejoin(token);
    }

    /** Joins again with a new token (the last one when null). */
    public void rejoin(String newToken) {
        if (engine == null || TextUtils.isEmpty(channel)) {
            return;
        }
        engine.leaveChannel();
        engine.joinChannel(newToken != null ? newToken : token, channel, "screen", uid);
    }

    public void leave(Context context) {
        if (engine != null) {
            engine.leaveChannel();
        }
        channel = null;
    }
}
