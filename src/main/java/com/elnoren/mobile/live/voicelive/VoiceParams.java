package com.elnoren.mobile.live.voicelive;

import java.io.Serializable;

/**
 * 语音直播参数: the live room, its stream and where to push it, as the live server gives them.
 */
public class VoiceParams implements Serializable {
    private String liveId;
    private String streamName;
    private String vdoid;
    private String mp4Url;
    private String pushUrl;
    private FunConfigs funConfigs;

    public String getLiveId() {
        return liveId;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public FunConfigs getFunConfigs() {
        return funConfigs;
    }

    /** Function switches of the room; funTag 1 turns the push logs on. */
    public static class FunConfigs implements Serializable {
        private int funTag;

        public int getFunTag() {
            return funTag;
        }
    }
}
