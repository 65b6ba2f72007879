package app.core.mobile.meeting.event;

/**
 * Posted when the online class joins its RTC channel.
 */
public class ChannelJoinEvent {
    private final String channelName;

    public ChannelJoinEvent(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }
}
