/*
 * Keeps one shared, mutable roster of lesson members for the UI: a list of UserStatusData entries,
 * a list of members who left, the focused member, and static host, speaker and blocked lists that
 * decide each entry's role. Entries are added from RTC uids, RTM channel members or LessonMember
 * objects, filled in through buildLessonMember and resolveRole, and removed by uid or puid.
 * Observers are updated through notifyChanged, which posts the same userStatuses list object to a
 * LiveData, either at once or after a delay via scheduleNotify on the main-thread handler. Members
 * appear under two uid forms: the account id, and that id plus uidOffset; which form a method
 * compares against differs per method.
 */
package app.lesson.onlinestatus;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.UserSubscribeStatus;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.main.lesson.onlinestatus.event.OnlineStatusEvent;

import contact.sync.ContactManager;

import app.core.common.base.AppContext;
import app.core.common.log.Logger2;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 会议成员状态管理类，用于存储页面上使用到的状态数据
 */
public class UserStatusManager {

    /**
     * Posts the current list the first time it is read while empty, so a new observer gets data;
     * postValue is asynchronous, so getValue can still be null right after this returns.
     */
    public LiveData<List<UserStatusData>> getUserStatusLiveData() {
        if (userStatusLiveData.getValue() == null) {
            notifyChanged();
        }
        return userStatusLiveData;
    }

    /**
     * Message code the handler maps to notifyChanged; scheduleNotify removes pending ones before
     * sending a new one.
     */
    public static final int UPDATE_MESSAGE = 9;

    public int selfUid;//本人用户ID
    public int selfRtcUid;//本人在声网的id
    public static String hostPuid;//老师的ID
    /**
     * Static, so shared by every instance and surviving a new getInstance; only clearAll empties
     * these lists.
     */
    public static List<String> speakerPuids = Collections.synchronizedList(new ArrayList<>());//授权视频的人员id
    public static List<String> blockedPuids = Collections.synchronizedList(new ArrayList<>());//屏蔽的人员id

    public Handler handler;
    public List<UserStatusData> userStatuses;
    public MutableLiveData<List<UserStatusData>> userStatusLiveData;
    public List<UserSubscribeStatus> subscribeStatuses;
    public UserStatusData focusedUser;  //当前获取焦点的人员
    public List<UserStatusData> offlineUsers;//离开教室的

    /**
     * Created lazily by getInstance; clearAll sets it back to null so the next getInstance builds
     * a fresh one from the current account.
     */
    public static UserStatusManager instance;
    //声网ID的偏移量
    public static int uidOffset = 1000000000;
    /**
     * Peak volume reported for the local user since the last clearAll; onAudioVolumeChanged only
     * ever raises it.
     */
    public static int localVolume = 0;

    /**
     * 设置老师的ID
     */
    public static void setHostPuid(String hostPuid) {
        // Notifies only if an instance exists; the roles already stored on entries are not
        // recomputed here, refreshRoles does that.
        UserStatusManager.hostPuid = hostPuid;
        if (instance != null) {
            instance.notifyChanged();
        }
    }

    /**
     * 获取最高权限成员账号
     */
    public static String getHostPuid() {
        return hostPuid;
    }

    //角色：2 老师或管理员，1 授权视频，0 普通用户，-1 屏蔽的用户
    public static int resolveRole(String puid) {
        // Host wins over speaker, and blocked is checked only when neither matched, so puid "42"
        // listed as both speaker and blocked resolves to 1, not -1.
        int role = 0;
        if (TextUtils.equals(puid, hostPuid)) {
            role = 2;
        } else {
            if (speakerPuids != null && !speakerPuids.isEmpty() && speakerPuids.contains(puid)) {
                role = 1;
            }
        }
        if (role == 0) {
            if (blockedPuids != null && !blockedPuids.isEmpty() && blockedPuids.contains(puid)) {
                role = -1;
            }
        }
        return role;
    }

    public static int resolveRoleByUid(int uid) {
        // Same rules as resolveRole applied to the uid's decimal string, so uid 42 is looked up as
        // "42" and an offset uid such as 1000000042 is looked up unchanged.
        String puid = uid + "";
        int role = 0;
        if (TextUtils.equals(puid, hostPuid)) {
            role = 2;
        } else {
            if (speakerPuids != null && !speakerPuids.isEmpty() && speakerPuids.contains(puid)) {
                role = 1;
            }
        }
        if (role == 0) {
            if (blockedPuids != null && !blockedPuids.isEmpty() && blockedPuids.contains(puid)) {
                role = -1;
            }
        }
        return role;
    }


    /**
     * Synchronized so concurrent first calls build only one instance; construction reads the
     * logged-in account, which must be present with a numeric puid.
     */
    public synchronized static UserStatusManager getInstance() {
        if (instance == null) {
            instance = new UserStatusManager();
        }
        return instance;
    }

    public static List<String> getSpeakerPuids() {
        return speakerPuids;
    }

    public UserStatusManager() {
        // Bound to the main looper, so delayed UPDATE_MESSAGE handling and the resulting
        // notifyChanged run on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == UPDATE_MESSAGE) {
                    notifyChanged();
                }
            }
        };
        userStatuses = Collections.synchronizedList(new ArrayList<>());
        userStatusLiveData = new MutableLiveData<>();
        subscribeStatuses = Collections.synchronizedList(new ArrayList<>());
        // Plain list, touched only inside this class's synchronized methods.
        offlineUsers = new ArrayList<>();
        // parseInt throws if the account puid is not numeric; selfRtcUid is the offset form, e.g.
        // puid "123" gives 1000000123.
        selfUid = Integer.parseInt(AccountManager.getInstance().getAccount().getPuid());
        selfRtcUid = uidOffset + selfUid;
    }

    public static boolean isOffsetUid(int uid) {
        // Strictly greater, so 1000000000 itself counts as a plain uid while 1000000001 counts as
        // offset.
        return uid > uidOffset;
    }

    /**
     * Maps the offset form back to the account id, e.g. 1000000123 becomes 123; plain uids are
     * returned unchanged.
     */
    public static int toRealUid(int uid) {
        if (isOffsetUid(uid)) {
            return uid - uidOffset;
        }
        return uid;
    }

    public static boolean isSelfUid(int uid) {
        // Compares as strings against the account's puid read at call time, not the cached
        // selfUid; any plain uid gives false.
        return uid > uidOffset && TextUtils.equals((uid - uidOffset) + "", AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * 人员权限屏蔽
     */
    public void addBlockedPuid(String puid) {
        // Keeps each puid at most once; nothing here removes it again except clearAll.
        if (!blockedPuids.contains(puid)) {
            blockedPuids.add(puid);
        }
    }

    /**
     * 通过账号获取成员信息
     */
    public LessonMember buildLessonMember(String puid) {
        // Contacts unknown to ContactManager get only the puid and a username equal to it, leaving
        // role, picture and the off flags at LessonMember's defaults; known contacts get the
        // resolved role and both off flags set to 0.
        LessonMember lessonMember = new LessonMember();
        lessonMember.setPuid(puid);
        ContactPersonInfo contactPersonInfo = ContactManager.getInstance(AppContext.getInstance().getContext()).getPersonInfo(puid);
        if (contactPersonInfo != null) {
            lessonMember.setRole(resolveRole(puid));
            lessonMember.setUsername(contactPersonInfo.getShowName());
            lessonMember.setPic(contactPersonInfo.getPic());
            lessonMember.setAudioOff(0);
            lessonMember.setVideoOff(0);
        } else {
            lessonMember.setUsername(puid);
        }
        return lessonMember;
    }

    public UserStatusData getFocusedUser() {
        return focusedUser;
    }

    public boolean isFocusedUid(int uid) {
        // Only offset uids can match, so a focused entry stored under a plain uid never counts as
        // focused here.
        return focusedUser != null && uid > uidOffset && focusedUser.mUid == uid;
    }

    /**
     * 设置当前获取焦点的人员
     */
    public void setFocusedUser(UserStatusData focusedUser) {
        // Compared by reference, so passing the same object again does nothing. For offset uids
        // the member info is rebuilt from the account id, e.g. mUid 1000000042 looks up "42"; the
        // event and LiveData update also fire when focus is cleared to null.
        if (this.focusedUser != focusedUser) {
            this.focusedUser = focusedUser;
            if (focusedUser != null && focusedUser.mUid > uidOffset) {
                String puid = (focusedUser.mUid - uidOffset) + "";
                if (TextUtils.isEmpty(puid)) {
                    return;
                }
                focusedUser.setLessonMember(buildLessonMember(puid));
            }
            //焦点改变 状态标记改变
            EventBus.getDefault().post(new OnlineStatusEvent());
            notifyChanged();
        }
    }

    public void clearFocusedUid(int uid) {
        // Matches on mUid, so the caller must pass the same uid form that focusedUser holds.
        if (focusedUser != null && focusedUser.mUid == uid) {
            setFocusedUser(null);
        }
    }

    /**
     * 当前获取焦点的是否为他人
     */
    public boolean isFocusedRemote() {
        // Compares against selfRtcUid, the offset form of the own id, not against selfUid.
        return (focusedUser != null && selfRtcUid != focusedUser.mUid);
    }

    public List<UserStatusData> getUserStatuses() {
        return userStatuses;
    }

    public void notifyChanged() {
        // Posts the same list object each time, so observers see its live contents rather than a
        // snapshot; LiveData delivers on the main thread and keeps only the last of several quick
        // posts.
        userStatusLiveData.postValue(userStatuses);
    }

    //根据用户puid查找成员状态
    public synchronized UserStatusData findByPuid(String puid) {
        // Searches from the end, so if duplicates exist the most recently added match is returned.
        for (int i = userStatuses.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatuses.get(i);
            if (TextUtils.equals(userStatusData.getPuid(), puid)) {
                return userStatusData;
            }
        }
        return null;
    }

    public synchronized UserStatusData findByUid(int uid) {
        for (int i = userStatuses.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatuses.get(i);
            if (userStatusData.mUid == uid) {
                return userStatusData;
            }
        }
        return null;
    }


    //根据用户uid在离开教室的人员中查找
    private synchronized UserStatusData findOfflineUser(int uid) {
        // Holds entries moved there by moveAllToOffline, letting addByUid reuse a returning
        // member's earlier object and its state.
        for (int i = offlineUsers.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = offlineUsers.get(i);
            if (userStatusData.mUid == uid) {
                return userStatusData;
            }
        }
        return null;
    }


    public synchronized UserStatusData addByUid(int uid) {
        // Returns null for uid 0; an entry already in the roster is returned as is, with no role
        // or member refresh.
        if (uid == 0) {
            return null;
        }
        UserStatusData userStatusData = findByUid(uid);

        LessonOnlineManager.logDebug("UserStatusManager-------addUserStatusData1---------userId====" + uid);
        Logger2.log("onlineCourse", "addUserStatusData1====size" + userStatuses.size());
        if (userStatusData == null) {
            Logger2.log("onlineCourse", "addUserStatusData1====" + uid);
            String puid = uid + "";
            // A member found among offline users is re-added but also stays in offlineUsers until
            // a remove, clearAll or the next moveAllToOffline; role and member info are recomputed
            // for reused and new entries alike, and nothing is notified.
            userStatusData = findOfflineUser(uid);
            if (userStatusData == null) {
                Logger2.log("onlineCourse", "addUserStatusData1====null");
                userStatusData = new UserStatusData();
                userStatusData.setUid(uid);
                userStatusData.setPuid(puid);
            }
            userStatusData.setRole(resolveRole(puid));
            userStatusData.setLessonMember(buildLessonMember(puid));
            userStatuses.add(userStatusData);
        }
        return userStatusData;
    }

    /**
     * addUserStatus then drops the entry unless its mUid is positive after setLessonMember.
     */
    public synchronized void addLessonMember(LessonMember lessonMember) {
        if (lessonMember == null) {
            return;
        }
        UserStatusData userStatusData = new UserStatusData();
        userStatusData.setLessonMember(lessonMember);
        addUserStatus(userStatusData);
    }

    public synchronized void addRtmMember(RtmChannelMember joinMember) {
        if (joinMember == null) {
            return;
        }
        // The RTM user id must be a decimal integer string or parseInt throws; the value is used
        // as the uid directly, with no uidOffset applied.
        int userId = Integer.parseInt(joinMember.getUserId());
        LessonOnlineManager.logDebug("UserStatusManager-------addUserStatusData3---------userId====" + userId);
        Logger2.log("onlineCourse", "addUserStatusData3====" + joinMember.getUserId());
        addByUid(userId);
    }

    /**
     * Removes at most one match from each list, the last one found; observers are not notified and
     * focus is left as it is.
     */
    public synchronized void removeByUid(int uid) {
        LessonOnlineManager.logDebug("UserStatusManager-------removeById---------userId====" + uid);
        Logger2.log("onlineCourse", "removeById====userId" + uid);
        Logger2.log("onlineCourse", "removeById====size" + userStatuses.size());
        for (int i = userStatuses.size() - 1; i >= 0; i--) {
            if (userStatuses.get(i).mUid == uid) {
                userStatuses.remove(i);
                break;
            }
        }
        for (int i = offlineUsers.size() - 1; i >= 0; i--) {
            if (offlineUsers.get(i).mUid == uid) {
                offlineUsers.remove(i);
                break;
            }
        }
        Logger2.log("onlineCourse", "removeById====size" + userStatuses.size());
    }

    public synchronized void removeByPuid(String puid) {
        for (int i = userStatuses.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(userStatuses.get(i).getPuid(), puid)) {
                userStatuses.remove(i);
                break;
            }
        }
        for (int i = offlineUsers.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(offlineUsers.get(i).getPuid(), puid)) {
                offlineUsers.remove(i);
                break;
            }
        }
    }

    /**
     * Adds status 2 to each entry whose stored role is 0 or -1 and that lacks it; no notification
     * is sent.
     */
    public synchronized void markGuestsWithStatus() {
        for (int i = userStatuses.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatuses.get(i);
            int oldRole = userStatusData.getRole();
            if (oldRole <= 0 && !userStatusData.containStatus(2)) {
                userStatusData.appendStatus(2);
            }
        }
    }

    /**
     * Recomputes every stored role from the current static lists, reading mUid as the puid, then
     * notifies once.
     */
    public synchronized void refreshRoles() {
        for (int i = userStatuses.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatuses.get(i);
            userStatusData.setRole(resolveRoleByUid(userStatusData.mUid));
        }
        notifyChanged();
    }

    public synchronized void setRoleByPuid(String puid, int role) {
        // puid must parse as an integer. Only roles 1 and 0 change speakerPuids; other values such
        // as -1 or 2 are stored on the entry without touching the lists, so a later refreshRoles
        // can overwrite them. With no entry for that uid nothing changes.
        int uid = Integer.parseInt(puid);
        UserStatusData userStatusData = findByUid(uid);
        if (userStatusData != null) {
            if (role == 1) {
                if (!speakerPuids.contains(puid)) {
                    speakerPuids.add(puid);
                }
            } else if (role == 0) {
                if (speakerPuids.contains(puid)) {
                    speakerPuids.remove(puid);
                }
            }
            userStatusData.setRole(role);
            notifyChanged();
        }
    }

    synchronized public UserStatusData getSelfStatus() {
        // Looks up by the plain selfUid, not selfRtcUid.
        return findByUid(selfUid);
    }

    public synchronized void ensureSelfExists() {
        if (getSelfStatus() == null) {
            addByUid(selfUid);
        }
    }

    /**
     * Notifies only when the entry reports its status set changed; returns the entry, or null if
     * no entry has that uid.
     */
    public synchronized UserStatusData removeStatus(int uid, int status) {
        UserStatusData userStatusData = findByUid(uid);
        if (userStatusData != null) {
            if (userStatusData.removeStatus(status)) {
                notifyChanged();
            }
        }
        return userStatusData;
    }

    /**
     * Notifies only when the entry reports the status was newly added; returns the entry, or null
     * if none has that uid.
     */
    public synchronized UserStatusData appendStatus(int uid, int status) {
        UserStatusData userStatusData = findByUid(uid);
        if (userStatusData != null) {
            if (userStatusData.appendStatus(status)) {
                notifyChanged();
            }
        }
        return userStatusData;
    }

    public synchronized void onAudioVolumeChanged(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, boolean changeStatus) {
        // Copied into an ArrayList because matched reports are removed below; the AudioVolumeInfo
        // objects themselves are shared, and rewriting uid 0 to selfUid changes them.
        List<IRtcEngineEventHandler.AudioVolumeInfo> list = new ArrayList<>(Arrays.asList(speakers));
        int changeCount = 0;
        // First pass, only when changeStatus is set: adds an entry for each reported plain uid,
        // skipping offset uids, and records whether the roster grew so the end notifies once.
        if (changeStatus && !list.isEmpty()) {
            for (int index = 0; index < list.size(); index++) {
                IRtcEngineEventHandler.AudioVolumeInfo volumeInfo = list.get(index);
                if (UserStatusManager.isOffsetUid(volumeInfo.uid)) {
                    continue;
                }
                if (volumeInfo.uid == 0) {
                    volumeInfo.uid = selfUid;
                }
                if (volumeInfo.uid == selfUid) {
                    // Keeps the peak, e.g. reports of 30, 80 and 50 leave localVolume at 80.
                    if (volumeInfo.volume > UserStatusManager.localVolume) {
                        UserStatusManager.localVolume = volumeInfo.volume;
                    }
                }
                int userId = volumeInfo.uid;
                int count = UserStatusManager.getInstance().getUserStatuses().size();
                UserStatusManager.getInstance().addByUid(userId);
                if (changeCount == 0 && count != UserStatusManager.getInstance().getUserStatuses().size()) {
                    changeCount = 1;
                }
            }
        }
        // Second pass: each entry's volume is cleared, then the first report with the same uid is
        // attached. A matching local entry with status 2 triggers muteLocalAudio(true, false) and
        // gets no volume; another entry loses status 2 once more than 5000 ms have passed since
        // getStatusChangeTime, e.g. 6000 ms gives a removal and a notify.
        for (int i = userStatuses.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatuses.get(i);
            userStatusData.setAudioVolumeInfo(null);
            for (int j = 0; j < list.size(); j++) {
                IRtcEngineEventHandler.AudioVolumeInfo volumeInfo = list.get(j);
                if (volumeInfo.uid == 0) {
                    volumeInfo.uid = selfUid;
                }
                if (userStatusData.mUid == volumeInfo.uid) {
                    if (userStatusData.containStatus(2)) {
                        if (volumeInfo.uid == selfUid) {
                            LessonOnlineManager.getInstance(AppContext.getInstance().getContext()).muteLocalAudio(true, false);
                            continue;
                        } else {
                            long time = userStatusData.getStatusChangeTime(2, true);
                            if (System.currentTimeMillis() - time > 5000) {
                                boolean result = userStatusData.removeStatus(2);
                                if (result && changeCount == 0) changeCount = 1;
                            }
                        }
                    }
                    userStatusData.setAudioVolumeInfo(volumeInfo);
                    // Removing the matched report shortens later searches and keeps each report
                    // attached to at most one entry.
                    list.remove(j);
                    break;
                }
            }
        }
        // Volume changes alone do not notify; only a grown roster or a removed status 2 does.
        if (changeCount != 0) {
            notifyChanged();
        }
    }

    synchronized public void addUserStatus(UserStatusData userStatusData) {
        if (userStatusData == null) {
            return;
        }
        LessonOnlineManager.logDebug("UserStatusManager-------addUserStatusData2---------userId====" + userStatusData.mUid);
        Logger2.log("onlineCourse", "addUserStatusData2=======userStatusData---" + userStatusData.mUid);
        Logger2.log("onlineCourse", "addUserStatusData2=======size---" + userStatuses.size());
        // contains relies on UserStatusData.equals, and an entry already present is left
        // untouched; entries with mUid 0 or below are dropped silently, and additions are not
        // notified.
        if (!userStatuses.contains(userStatusData)) {
            if (userStatusData.mUid <= 0) {
                return;
            }
            String puid = userStatusData.mUid + "";
            if (TextUtils.isEmpty(puid)) {
                return;
            }
            userStatusData.setLessonMember(buildLessonMember(puid));
            userStatusData.setRole(resolveRole(puid));
            userStatuses.add(userStatusData);
        }
    }

    /**
     * Resets instance and static state together without notifying the LiveData; callers still
     * holding the old instance keep its object, while getInstance builds a new one.
     */
    public synchronized void clearAll() {
        Logger2.log("onlineCourse", "clearAll");
        userStatuses.clear();
        offlineUsers.clear();
        focusedUser = null;
        hostPuid = null;
        localVolume = 0;
        speakerPuids.clear();
        blockedPuids.clear();
        instance = null;
    }

    /**
     * Replaces any earlier offline list with the whole roster, then re-adds the own entry by
     * selfUid; since addByUid looks in offlineUsers first, that entry is the same object as before
     * and sits in both lists.
     */
    public synchronized void moveAllToOffline() {
        Logger2.log("onlineCourse", "clear");
        offlineUsers.clear();
        offlineUsers.addAll(userStatuses);
        userStatuses.clear();
        //确保本人仍在列表中
        ensureSelfExists();
    }

    public void scheduleNotify(long delay) {
        // Debounces: pending updates are dropped first, so several calls within the delay give one
        // notifyChanged, delay ms after the last call.
        handler.removeMessages(UPDATE_MESSAGE);
        handler.sendEmptyMessageDelayed(UPDATE_MESSAGE, delay);
    }

    /** Whether someone's screen share is on the main page. */
    public boolean hasScreenShare() {
        // Reports only whether any member is focused; the focused entry itself is not inspected.
        return focusedUser != null;
    }

    /** Whether the member's video is off. */
    public static boolean isVideoPaused(int uid) {
        // Goes through getInstance, so a call after clearAll creates a new instance; an unknown
        // uid gives false, otherwise status 1 decides.
        UserStatusData userStatusData = getInstance().findByUid(uid);
        return userStatusData != null && userStatusData.containStatus(1);
    }

}
