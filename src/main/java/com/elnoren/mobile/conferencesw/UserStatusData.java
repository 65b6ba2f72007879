package com.elnoren.mobile.conferencesw;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.view.TextureView;

import com.elnoren.mobile.conferencehx.LessonMember;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * One member of the online class as the screen shows it: uid (the account id, or the offset id of a screen
 * share), role, the view the member's video is drawn in, and status flags: 1 video off, 2 audio muted,
 * 4 sharing the screen, 8 in a phone call. Each flag's last set and clear times are kept; every change is
 * posted to getLiveDataStatus.
 */
public class UserStatusData {
    public int mUid;
    public TextureView mView;
    private String puid;
    private int role;
    private LessonMember lessonMember;
    private final Set<Integer> statuses = new HashSet<>();
    private final Map<Integer, Long> setTimes = new HashMap<>();
    private final Map<Integer, Long> clearTimes = new HashMap<>();
    private IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo;
    private IRtcEngineEventHandler.RemoteVideoStats videoStats;
    private final MutableLiveData<UserStatusData> liveDataStatus = new MutableLiveData<>();

    public UserStatusData() {
    }

    public UserStatusData(int uid, TextureView view) {
        mUid = uid;
        mView = view;
    }

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        mUid = uid;
    }

    /** The account id; the uid's decimal form when none was set. */
    public String getPuid() {
        return puid != null ? puid : String.valueOf(mUid);
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        if (this.role != role) {
            this.role = role;
            liveDataStatus.postValue(this);
        }
    }

    public LessonMember getLessonMember() {
        return lessonMember;
    }

    public void setLessonMember(LessonMember lessonMember) {
        this.lessonMember = lessonMember;
    }

    public synchronized boolean containStatus(int status) {
        return statuses.contains(status);
    }

    /** Sets a flag; false when it was set already. */
    public synchronized boolean appendStatus(int status) {
        if (!statuses.add(status)) {
            return false;
        }
        setTimes.put(status, System.currentTimeMillis());
        liveDataStatus.postValue(this);
        return true;
    }

    /** Clears a flag; false when it was not set. */
    public synchronized boolean removeStatus(int status) {
        if (!statuses.remove(status)) {
            return false;
        }
        clearTimes.put(status, System.currentTimeMillis());
        liveDataStatus.postValue(this);
        return true;
    }

    /** When the flag was last set (set true) or cleared (set false); 0 if never. */
    public synchronized long getStatusChangeTime(int status, boolean set) {
        Long time = (set ? setTimes : clearTimes).get(status);
        return time == null ? 0 : time;
    }

    /** When the member's video was last turned off. */
    public long getVideoStopTime() {
        return getStatusChangeTime(1, true);
    }

    public void setAudioVolumeInfo(IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo) {
        this.audioVolumeInfo = audioVolumeInfo;
    }

    public void setVideoStats(IRtcEngineEventHandler.RemoteVideoStats videoStats) {
        this.videoStats = videoStats;
    }

    public LiveData<UserStatusData> getLiveDataStatus() {
        return liveDataStatus;
    }

    /** Members are the same member when their uids are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof UserStatusData && ((UserStatusData) o).mUid == mUid;
    }

    @Override
    public int hashCode() {
        return mUid;
    }
}
