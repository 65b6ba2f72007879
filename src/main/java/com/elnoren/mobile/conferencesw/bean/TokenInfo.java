/*
 * Describes a discussion group's channel and chat, with its tokens held in the nested GroupTokens.
 * The class has no setters or constructor, so every getter returns whatever the private fields
 * were filled with, or null and 0 when they never were.
 */
package com.elnoren.mobile.conferencesw.bean;

/**
 * A discussion group's own RTC/RTM channel, its chat group and the tokens to join them.
 */
public class TokenInfo {
    private long groupid;
    private String channelId;
    private String chatId;
    private GroupTokens grouptokens;

    public long getGroupid() {
        return groupid;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChatId() {
        return chatId;
    }

    public GroupTokens getGrouptokens() {
        return grouptokens;
    }

    /**
     * Holds the RTC app id and two tokens: one for the group's channel and one for its screen
     * share.
     */
    public static class GroupTokens {
        private String rtc_appid;
        private String rtc_token;
        private String rtc_screen_token;

        public String getRtc_appid() {
            return rtc_appid;
        }

        public String getRtc_token() {
            return rtc_token;
        }

        public String getRtc_screen_token() {
            return rtc_screen_token;
        }
    }
}
