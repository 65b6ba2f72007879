package com.elnoren.mobile.chat.bean;

/**
 * One message of the server's chat record: the IM message id, the sender's uid, its time, and its text, image or voice.
 */
public class ChatRecord {
    private String hxMsgId;
    private long tuid;
    private long msgTime;
    private String content;
    private String imgUrl;
    private String voiceUrl;
    private String ext;

    public String getHxMsgId() {
        return hxMsgId;
    }

    public long getTuid() {
        return tuid;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public String getExt() {
        return ext;
    }
}
