/* Stand-in for the Agora RTC SDK's extra channel (io.agora.rtc.RtcChannel): a second channel joined next to the
   engine's own one (group discussions). No media: it keeps only whether it is joined. */
package io.agora.rtc;

import android.text.TextUtils;

import io.agora.rtc.models.ChannelMediaOptions;

public class RtcChannel {
    private final String channelId;
    private boolean joined;

    RtcChannel(String channelId) {
        this.channelId = channelId;
    }

    public int joinChannel(String token, String optionalInfo, int optionalUid, ChannelMediaOptions options) {
        if (TextUtils.isEmpty(token) || joined) {
            return -2;
        }
        joined = true;
        return 0;
    }

    public int leaveChannel() {
        joined = false;
        return 0;
    }

    public int destroy() {
        joined = false;
        return 0;
    }

    public String channelId() {
        return channelId;
    }
}
