package com.elnoren.mobile.study.home.mainpage.bean;

import java.util.List;

/**
 * HomeApi's answer to a timestamp check: the server's current timestamp, and the subscribed channels
 * when they changed since the timestamp sent (null when they did not).
 */
public class RefreshData {
    private long timestamp;
    private List<ChannelItem> subscribed;

    public long getTimestamp() {
        return timestamp;
    }

    public List<ChannelItem> getSubscribed() {
        return subscribed;
    }
}
