/*
 * Plain holder for a class member's profile; audioOff and videoOff are ints, and only puid and
 * username have getters here, so role, pic and the off flags can be set but are not read back
 * through this class.
 */
package com.elnoren.mobile.conferencehx;

/**
 * A class member's card: account, role, name, avatar and whether audio/video are off.
 */
public class LessonMember {
    private String puid;
    private int role;
    private String username;
    private String pic;
    private int audioOff;
    private int videoOff;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setAudioOff(int audioOff) {
        this.audioOff = audioOff;
    }

    public void setVideoOff(int videoOff) {
        this.videoOff = videoOff;
    }
}
