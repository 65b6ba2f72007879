package com.elnoren.mobile.study.home.mainpage.bean;

import java.util.List;

/**
 * A user's recommendation channels from HomeApi, with the server's timestamp of that list.
 */
public class ChannelData {
    private List<ChannelItem> subscribed;
    private long timestamp;

    public List<ChannelItem> getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(List<ChannelItem> subscribed) {
        this.subscribed = subscribed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
