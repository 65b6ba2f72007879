/* Stand-in for the Agora RTM SDK's channel (io.agora.rtm.RtmChannel): joins and leaves the in-memory hub kept by
   RtmClient, lists its members, relays channel messages to the other members' listeners. */
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;

public class RtmChannel {
    private final RtmClient client;
    private final String channelId;
    private final RtmChannelListener listener;
    private String memberId;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    public void join(ResultCallback<Void> callback) {
        List<RtmChannel> others;
        synchronized (RtmClient.ONLINE) {
            if (client.userId == null || memberId != null) {
                RtmClient.fail(callback, 2, "join refused");
                return;
            }
            memberId = client.userId;
            List<RtmChannel> members = RtmClient.CHANNELS.get(channelId);
            if (members == null) {
                members = new ArrayList<>();
                RtmClient.CHANNELS.put(channelId, members);
            }
            others = new ArrayList<>(members);
            members.add(this);
        }
        RtmClient.succeed(callback, null);
        RtmChannelMember member = new RtmChannelMember(memberId, channelId);
        int count = others.size() + 1;
        for (RtmChannel other : others) {
            RtmClient.MAIN.post(() -> {
                other.listener.onMemberJoined(member);
                other.listener.onMemberCountUpdated(count);
            });
        }
    }

    public void leave(ResultCallback<Void> callback) {
        List<RtmChannel> others;
        String left = memberId;
        synchronized (RtmClient.ONLINE) {
            List<RtmChannel> members = RtmClient.CHANNELS.get(channelId);
            if (left == null || members == null || !members.remove(this)) {
                RtmClient.succeed(callback, null);
                return;
            }
            memberId = null;
            others = new ArrayList<>(members);
        }
        RtmClient.succeed(callback, null);
        RtmChannelMember member = new RtmChannelMember(left, channelId);
        for (RtmChannel other : others) {
            RtmClient.MAIN.post(() -> {
                other.listener.onMemberLeft(member);
                other.listener.onMemberCountUpdated(others.size());
            });
        }
    }

    /**
     * Does nothing here, while the SDK's release frees this channel instance, which must not be
     * used afterwards.
     */
    public void release() {
    }

    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        List<RtmChannelMember> list = new ArrayList<>();
        synchronized (RtmClient.ONLINE) {
            List<RtmChannel> members = RtmClient.CHANNELS.get(channelId);
            if (memberId == null || members == null) {
                RtmClient.fail(callback, 4, "not in the channel");
                return;
            }
            for (RtmChannel m : members) {
                list.add(new RtmChannelMember(m.memberId, channelId));
            }
        }
        RtmClient.succeed(callback, list);
    }

    /**
     * The options are ignored here, so historical messaging is never applied, unlike the SDK.
     */
    public void sendMessage(RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        List<RtmChannel> others;
        synchronized (RtmClient.ONLINE) {
            List<RtmChannel> members = RtmClient.CHANNELS.get(channelId);
            if (memberId == null || members == null) {
                RtmClient.fail(callback, 5, "not in the channel");
                return;
            }
            others = new ArrayList<>(members);
            others.remove(this);
        }
        RtmChannelMember from = new RtmChannelMember(memberId, channelId);
        for (RtmChannel other : others) {
            RtmClient.MAIN.post(() -> other.listener.onMessageReceived(message, from));
        }
        RtmClient.succeed(callback, null);
    }
}
