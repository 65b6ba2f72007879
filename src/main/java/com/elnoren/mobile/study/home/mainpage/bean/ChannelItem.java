/*
 * Holds one channel's id and title. The id is fixed at construction, while setChannel can rename
 * the title.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

/**
 * A recommendation channel: its id and its title.
 */
public class ChannelItem {
    private int id;
    private String channel;

    public ChannelItem(int id, String channel) {
        this.id = id;
        this.channel = channel;
    }

    public int getId() {
        return id;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
