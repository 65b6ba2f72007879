/* Stand-in for the Agora RTM SDK's client (io.agora.rtm.RtmClient): signalling with no network. Every client of
   the process meets in one in-memory hub: a logged-in client is reachable by its user id (peer messages), a
   joined channel holds its members and relays channel messages and member joins/leaves to the others. Results
   and events are delivered on the main thread, as the SDK delivers them asynchronously. */
package io.agora.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtmClient {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final Map<String, RtmClient> ONLINE = new HashMap<>();
    static final Map<String, List<RtmChannel>> CHANNELS = new HashMap<>();

    private final RtmClientListener listener;
    String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new Exception("Failed to create the RtmClient: invalid app id");
        }
        return new RtmClient(listener);
    }

    public void setLogFile(String filePath) {
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        synchronized (ONLINE) {
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId) || this.userId != null) {
                fail(callback, 1, "login refused");
                return;
            }
            this.userId = userId;
            RtmClient previous = ONLINE.put(userId, this);
            if (previous != null && previous.listener != null) {
                // 8: the same account signed in elsewhere.
                MAIN.post(() -> previous.listener.onConnectionStateChanged(5, 8));
            }
        }
        succeed(callback, null);
    }

    public void logout(ResultCallback<Void> callback) {
        synchronized (ONLINE) {
            if (userId != null && ONLINE.get(userId) == this) {
                ONLINE.remove(userId);
            }
            userId = null;
        }
        succeed(callback, null);
    }

    /**
     * Does nothing here, while the SDK's release frees the client instance.
     */
    public void release() {
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
        return new RtmChannel(this, channelId, channelListener);
    }

    /**
     * The options are ignored, so a message to an offline peer is never cached for later delivery,
     * unlike the SDK with offline messaging enabled.
     */
    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        RtmClient peer;
        synchronized (ONLINE) {
            peer = userId == null ? null : ONLINE.get(peerId);
        }
        if (peer == null) {
            fail(callback, 3, "peer unreachable");
            return;
        }
        String from = userId;
        MAIN.post(() -> peer.listener.onMessageReceived(message, from));
        succeed(callback, null);
    }

    public void getChannelMemberCount(List<String> channelIds, ResultCallback<List<RtmChannelMemberCount>> callback) {
        List<RtmChannelMemberCount> counts = new ArrayList<>();
        synchronized (ONLINE) {
            for (String id : channelIds) {
                List<RtmChannel> members = CHANNELS.get(id);
                counts.add(new RtmChannelMemberCount(id, members == null ? 0 : members.size()));
            }
        }
        succeed(callback, counts);
    }

    static <T> void succeed(ResultCallback<T> callback, T result) {
        if (callback != null) {
            MAIN.post(() -> callback.onSuccess(result));
        }
    }

    static void fail(ResultCallback<?> callback, int code, String description) {
        if (callback != null) {
            MAIN.post(() -> callback.onFailure(new ErrorInfo(code, description)));
        }
    }
}
