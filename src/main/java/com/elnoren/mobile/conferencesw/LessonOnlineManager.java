/*
 * Runs one online class session on a real-time audio/video engine (RtcEngine) and a text
 * signalling client (RtmClient), as one process-wide object that getInstance creates. A session
 * starts with setRtcParams and setCourseInfo, then initRtm: it logs in to signalling and joins the
 * main text channel, and only after that join succeeds does it create the media engine, join the
 * "group" control channel and load the member list. Media callbacks and text messages update the
 * shared per-user status store in UserStatusManager and are passed on to the registered
 * LessonOnlineListener objects; most UI work is posted to the main-looper handler. The same
 * handler runs the periodic reports and polls, switchGroup and backToMainChannel move the user
 * between the main channel and a discussion group's channels, and leaveChannel tears it all down
 * and resets fields so the same object can hold the next session.
 */
package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.widget.CustomerCountDownDialog;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.TeacherListData;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.chat.widget.FloatOnlineCourseView;
import com.elnoren.mobile.common.service.CommonNotificationService;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.bean.CourseTeacher;
import com.elnoren.mobile.conferencesw.bean.CourseTeacherData;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.LessonGroupMember;
import com.elnoren.mobile.conferencesw.bean.MeetForward;
import com.elnoren.mobile.conferencesw.bean.MeetRecordData;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.mobile.conferencesw.bean.RecordData;
import com.elnoren.mobile.conferencesw.bean.TeacherBean;
import com.elnoren.mobile.conferencesw.bean.TeacherPerson;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMGroup;

import common.async.AsyncCallback;
import lib.json.GsonProvider;
import app.base.util.ActivityUtils;
import app.common.util.DensityUtils;
import app.base.util.StringUtils;
import app.common.util.UrlRequest;
import app.log.LogFiles;
import contact.sync.ContactManager;
import support.lib.util.ResUtils;
import app.base.util.ScreenUtils;
import app.config.ApiUrls;
import app.core.mobile.audio.NetUtils;
import app.core.mobile.chat.event.MeetingMsgEvent;
import app.core.mobile.chat.group.GroupHelper;
import app.core.mobile.chat.group.GroupManager;
import app.core.feature.chat.model.GroupInfo;
import app.core.mobile.conference.MeetingPageOpener;
import app.core.mobile.conference.api.CourseTeacherApi;
import app.core.mobile.conference.api.MeetingApi;
import app.core.mobile.conference.record.MeetRecordApi;
import app.core.mobile.course.store.ClassInfoStore;
import app.core.mobile.floating.FloatWindowParams;
import app.core.mobile.lesson.api.LessonApi;
import app.core.mobile.meeting.MeetBeautyConfig;
import app.lesson.onlinestatus.MeetPermissionConfig;
import app.core.mobile.meeting.RtcHelper;
import app.core.mobile.meeting.RtmTextMessage;
import app.lesson.onlinestatus.UserStatusManager;
import app.core.mobile.meeting.event.ChannelJoinEvent;
import app.core.mobile.meeting.event.ContactEventListenerEvent;
import app.core.mobile.meeting.event.LeaveGroupEvent;
import app.core.mobile.meeting.event.MeetingEndEvent;
import app.core.mobile.meeting.event.SetLeaveButtonEvent;
import app.core.net.CommonApi;
import app.core.env.domain.DomainRouter;
import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import app.base.net.http.HttpClient2;
import app.core.base.net.converter.ResponseConverter;
import app.core.common.base.AppContext;
import app.platform.base.application.ContactEventListener;
import app.platform.base.application.AppStateCallbackAdapter;
import app.core.common.log.Logger2;
import common.task.BackgroundTask;
import common.task.TaskExecutor;
import app.common.util.ToastUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcChannel;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.ChannelMediaOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmChannelMemberCount;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LessonOnlineManager {
    /**
     * The single shared manager, set by getInstance and read by isRtcReady; leaveChannel does not
     * clear it, so the same object is reused from one session to the next.
     */
    public static LessonOnlineManager instance;
    /**
     * Message codes for the main-looper handler below. Each code drives one repeating job, so the
     * values must stay distinct: handleMessage dispatches on them and removeMessages cancels by
     * code.
     */
    public static int audioTickWhat = 2000;
    public static int meetingTimeWhat = 3000;
    public static int recordCheckWhat = 5000;
    public static int stickShareWhat = 3001;
    public static int groupCountWhat = 4001;
    public static int orientation = 1;
    /**
     * Static proximity wake lock, created once per process by the first constructor.
     * updateWakeLock acquires and releases it, and going to the background or leaving the session
     * releases it.
     */
    public static PowerManager.WakeLock wakeLock;
    /**
     * Set by loadChatGroupInfo from the current chat group's settings, and reset to false by
     * resetState at the end of a session.
     */
    public static boolean screenRecordAllowed;
    /**
     * Format templates whose only argument is the meeting uuid.
     */
    public static String resultPageUrl = "https://meet.example/app/meetCompare/resultPage?uuid=%s";
    public static String historyPageUrl = "https://meet.example/app/meetCompare/historyPage?uuid=%s";
    public String meetTitle;
    public String mainChatId;
    public String chatId;
    public String extraParam;
    /**
     * Start-up media choices from setRtcParams; createRtcEngine mutes the matching device when the
     * value is 0, and leaveChannel sets both back to 0.
     */
    public int initialAudioState;
    public int initialVideoState;
    /**
     * Per-session elapsed-time ticker; createRtcEngine creates and starts a new one, and
     * leaveChannel stops it.
     */
    public TimerHandler timer;
    /**
     * Held so showTipDialog can dismiss a tip that is still showing before it opens the next one,
     * which keeps at most one tip on screen.
     */
    public CustomerDialog tipDialog;
    /**
     * Held for the same reason as tipDialog: a new close-share prompt replaces one that is still
     * showing.
     */
    public CustomerDialog closeShareDialog;
    /**
     * Meeting id sent with the meeting-time and voice-time reports.
     */
    public int meetId;
    /**
     * Seconds between screen-share keep-alive reports. It is used as-is when the stickShareWhat
     * message is re-posted, so it needs to be set through setStickShareInterval before sharing
     * starts.
     */
    public int stickShareIntervalSec;
    /**
     * When this is empty, strikeMeetingTime reports through MeetingApi instead of building a GET
     * URL; voiceTimeUrl and shareScreenUrl have the same fallback in their own report methods.
     */
    public String meetingTimeUrl;
    public String voiceTimeUrl;
    public String shareScreenUrl;
    /**
     * Camera encoder settings (320x180, 15 fps, fixed portrait) built and applied in
     * createRtcEngine.
     */
    public VideoEncoderConfiguration smallVideoConfig;
    /**
     * Optional URL that prefetchCachedUrl fetches in the background when the host ends the
     * meeting; the response is discarded.
     */
    public String cacheUrl;
    /**
     * 1280x720 encoder settings, passed only to the screen-share join in joinRtcChannel.
     */
    public VideoEncoderConfiguration liveVideoConfig;
    public String playbackUrl;
    /**
     * Shared RtcHelper that publishes the screen share as its own uid (selfRtcUid). It stays null
     * until createRtcEngine, and the share methods return early while it is null.
     */
    public RtcHelper screenCaptureHelper;
    public String remoteTag;
    /**
     * Media engine. It is null before createRtcEngine and after leaveChannel, and many methods
     * test it to tell whether a session is live.
     */
    public RtcEngine rtcEngine;
    /**
     * Signalling client created by initRtm and released by releaseRtmResources; peer messages,
     * channel joins and member counts all go through it.
     */
    public RtmClient rtmClient;
    /**
     * Text channel the user currently sits in: the main channel, or a discussion group's channel
     * after switchGroup.
     */
    public RtmChannel rtmChannel;
    /**
     * Id of the running group-discussion activity, or null when no discussion is running; it is
     * sent in help and stop messages.
     */
    public String activityId;
    //分组讨论用的channel
    public RtmChannel groupChannel;
    public String groupParam;
    public int groupSyncCount;
    /**
     * Discussion type from the host's groupDiscuss message; -1 means no discussion is running.
     */
    public int groupType;
    // 分组讨论活动名称
    public String activityTitle;
    /**
     * Latest group layout (groups, members, per-group channel tokens). null means no discussion,
     * and that ends group head-count polling.
     */
    public LessonGroupData lessonGroupData;
    public FloatOnlineCourseView floatView;
    public WindowManager windowManager;
    /**
     * Token of the discussion group the user has joined, or null while in the main channel. Audio
     * self-detection, screen-share join, record markers and help requests all branch on it.
     */
    public TokenInfo currentToken;
    /**
     * Layout of the floating window; hideFloatView reads its x and y back into floatX and floatY
     * so the next showFloatView reopens at the same place.
     */
    public WindowManager.LayoutParams floatLayoutParams;
    /**
     * Extra media channel object used only while in a discussion group; every leave path leaves
     * and destroys it before it leaves the engine's own channel.
     */
    public RtcChannel rtcChannel;
    public MeetingBean meetingBean;
    public String rtcAppId;
    public String rtcToken;
    public TelephonyManager telephonyManager;
    public String rtmToken;
    /**
     * Recording handle from startRecordRequest. pollRecordStatus, stopRecord and sendRecordMarker
     * act only while both it and its parsed mRecordData are non-null.
     */
    public MeetRecordData meetRecordData;
    public String screenToken;
    /**
     * True while some teacher's recording is running, as learned from this client's own start or
     * from recordStatus messages.
     */
    public boolean isRecording;
    public String channelName;
    public String courseId;
    public String uuid;
    public String classId;
    /**
     * Meeting type from setRtcParams. Type 3 marks this user as blocked with role -1, makes the
     * user announce a userRole message to the session and to each newcomer, and makes
     * group-discussion messages be ignored. leaveChannel resets it to 0.
     */
    public int meetingType;
    public String meetingName;
    /**
     * Copy-on-write, so SDK callback threads can walk the list while the UI adds or removes
     * listeners, with no concurrent-modification errors.
     */
    public List<LessonOnlineListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * One entry per group asking for help; the asking users' puids are kept in one comma-separated
     * string.
     */
    public List<HelpMessage> helpMessages = new ArrayList<>();
    public boolean isScreenSharing = false;
    /**
     * -1 in both means no remembered position, so showFloatView computes a bottom-right default.
     */
    public int floatX = -1;
    public int floatY = -1;
    public float speakerVolume = 1.0F;
    /**
     * Role last passed to rtcEngine.setClientRole, 1 or 2 as the SDK numbers them; the mute
     * methods switch to 2 once both camera and mic are off. onRtcStats uses it to decide whether
     * the engine's user count includes this user.
     */
    public int clientRole = 2;
    public boolean isLeaving = false;
    //当前麦上老师人数
    public int currentSpeakers = 0;
    /**
     * Cap on open speakers, set by setMaxSpeakers; the default of 10000 effectively leaves the cap
     * off.
     */
    public int maxSpeakers = 10000;
    //进出房间打点延时
    public int meetingTimeIntervalSec = 60;
    //录制打点延时
    public int recordCheckIntervalSec = 60;
    //语音打点延时
    public int voiceTimeIntervalSec = 10;
    public boolean useFrontCamera = true;
    /**
     * True only when a phone call muted a mic that was open, so the call ending reopens it; a mic
     * the user had muted before the call stays muted.
     */
    public boolean audioPausedByCall = false;
    /**
     * Delays passed in by setRtcParams and exposed through getters; leaveChannel puts both back to
     * 500 ms.
     */
    public int meetingDelayMs = 500;
    public int msgDelayMs = 500;
    /**
     * Group layout published to the UI. notifyLessonGroupChanged posts to it, and
     * observeGroupAssignment waits on it for a fresh value.
     */
    public MutableLiveData<LessonGroupData> lessonGroupLiveData = new MutableLiveData<>();
    // 同步群组人数
    public boolean isUpdatingCount = false;
    // 待更新的队列
    public List<String> pendingChannelIds = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Consecutive record polls that did not confirm recording; the fourth one in a row stops the
     * recording.
     */
    public int retryCount = 0;

    /**
     * Main-looper handler that runs every periodic job. Each branch does its work and, except for
     * the group-count and record-poll branches (which re-post themselves elsewhere), re-posts the
     * same code to run again.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == meetingTimeWhat) {
                // Periodic presence report (join=0, out=0), repeated every meetingTimeIntervalSec
                // seconds until leaveChannel removes the message.
                strikeMeetingTime(0, 0);
                handler.sendEmptyMessageDelayed(meetingTimeWhat, meetingTimeIntervalSec * 1000);
            } else if (what == audioTickWhat) {
                // localVolume gathers the loudest local level since the last tick; it is reported
                // only when above 0 and then zeroed, so each report covers one
                // voiceTimeIntervalSec window (10 s by default).
                int volume = UserStatusManager.localVolume;
                if (volume > 0) {
                    strikeVoiceTime(volume);
                }
                UserStatusManager.localVolume = 0;
                handler.sendEmptyMessageDelayed(audioTickWhat, voiceTimeIntervalSec * 1000);
            } else if (what == stickShareWhat) {
                // Keep-alive for this user's screen share (isEnd 0); stopStickShareScreen removes
                // the pending message and sends the final isEnd 1 report.
                stickShareScreen(0);
                handler.sendEmptyMessageDelayed(stickShareWhat, stickShareIntervalSec * 1000);
            } else if (what == groupCountWhat) {
                // Re-queues every group channel for counting; updateLessonGroupCount decides when
                // the next round runs.
                queueGroupChannels();
            } else if (what == recordCheckWhat) {
                // pollRecordStatus schedules its own next run, so this branch does not re-post.
                pollRecordStatus();
            }
        }
    };

    /**
     * Registered by listenPhoneState and unregistered by removeListener. During a call the user's
     * own mic and all remote audio are muted, and the call state goes out to the session as status
     * 8.
     */
    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Call over: reopen the mic only if the call closed it, always restore remote
                    // audio, and tell the session the call ended (op 0).
                    if (audioPausedByCall) {
                        audioPausedByCall = false;
                        muteLocalAudio(false, false);
                    }
                    if (rtcEngine != null) {
                        rtcEngine.muteAllRemoteAudioStreams(false);
                    }
                    sendUserCallStatus(0);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // The broadcast goes first so peers see the call state even when the mic is
                    // already muted. audioPausedByCall is set only if status 2 (set when the mic
                    // is muted) is absent; for example, a user already muted keeps the flag false
                    // and stays muted once the call ends.
                    sendUserCallStatus(1);
                    UserStatusData data = UserStatusManager.getInstance().getSelfStatus();
                    if (data != null) {
                        audioPausedByCall = !data.containStatus(2);
                    } else {
                        audioPausedByCall = false;
                    }
                    if (audioPausedByCall) {
                        muteLocalAudio(true, false);
                    }
                    if (rtcEngine != null) {
                        rtcEngine.muteAllRemoteAudioStreams(true);
                    }
                    break;
            }
        }
    };

    /**
     * Handles peer-to-peer signalling: connection state and direct messages. These callbacks run
     * off the main thread, so dialog and channel work is posted to handler.
     */
    public RtmClientListener rtmClientListener = new RtmClientListener() {
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            Logger2.log("LessonOnlineManager", "-----onConnectionStateChanged----state:" + state + ";reason====" + reason);
            // 8：账号在其他终端登录，服务器强制退出
            if (reason == 8) {
                // The conflict dialog leaves the session and shows UI, so it is posted to the main
                // looper instead of running on the SDK thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDeviceConflictDialog();
                    }
                });
            }
        }

        @Override
        public void onMessageReceived(final RtmMessage rtmMessage, final String uid) {
            // Drops empty messages and any echo of this user's own uid.
            if (rtmMessage == null || TextUtils.equals(uid, "" + UserStatusManager.getInstance().selfUid)) {
                return;
            }
            logDebug("-----peer_onMessageReceived-----uid====" + uid + "------rtmMessage===" + rtmMessage.getText());
            Logger2.log("LessonOnlineManager", "peer_onMessageReceived:" + uid + ";" + rtmMessage.getText());
            // The sender counts as a manager when it is the host or has a role above 0. Only
            // managers may force-mute, kick or move this user; the unmute requests below only open
            // a dialog the user must accept.
            final boolean fromManager = TextUtils.equals(UserStatusManager.getHostPuid(), uid) || UserStatusManager.resolveRole(uid) > 0;
            // Each check below is a separate if that matches text or a substring, so one message
            // can trigger more than one branch; for example, a userDevStatus payload that nested a
            // userRole key would hit both.
            if (rtmMessage.getText().contains("userDevStatus")) {
                updateStatus(rtmMessage.getText(), uid);
            }

            // Record state pushed straight to this user, for example by sendRecordStatusTo when
            // this user joined.
            if (rtmMessage.getText().contains("recordStatus")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleRecordStatus(rtmMessage.getText());
                    }
                });
            }

            // Kick payloads come as JSON; handleKickMember decides whether to stop only the screen
            // share or leave the whole session.
            if (fromManager && rtmMessage.getText().contains("kickMember")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleKickMember(rtmMessage.getText(), uid);
                    }
                });
            }

            // This runs on the callback thread, not through handler, and muteLocalVideo checks the
            // engine itself.
            if (fromManager && TextUtils.equals(rtmMessage.getText(), "muteVideoPeer")) {
                muteLocalVideo(true);
            }

            // Open-mic request: the dialog asks for consent, and Accept unmutes with force=true,
            // which bypasses the mute-all permission check.
            if (TextUtils.equals(rtmMessage.getText(), "unmuteAudioPeer")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showSpeakRequestDialog(uid);
                    }
                });
            }

            if (TextUtils.equals(rtmMessage.getText(), "unmuteVideoPeer")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showVideoRequestDialog(uid);
                    }
                });
            }

            // The sender declared a userRole: it is added to the blocked puids and its role set to
            // -1, so it is handled apart from normal members.
            if (rtmMessage.getText().contains("userRole")) {
                UserStatusData data = UserStatusManager.getInstance().findByPuid(uid);
                UserStatusManager.getInstance().addBlockedPuid(uid);
                if (data != null) {
                    data.setRole(-1);
                }
                UserStatusManager.getInstance().notifyChanged();
            }

            // The mic is muted right away on this thread, while the explanatory dialog is posted
            // to the main looper.
            if (fromManager && TextUtils.equals(rtmMessage.getText(), "muteAudioPeer")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showVoiceMutedDialog();
                    }
                });
                muteLocalAudio(true, false);
            }

            // Sent by kickMember once the server has removed this user; the dialog leaves the
            // session and then ends the meeting page.
            if (fromManager && TextUtils.equals(rtmMessage.getText(), "kickPeer")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showRemovedFromClassDialog();
                    }
                });
            }

            // Only the host may reassign groups. A groupId that is present makes refreshGroup
            // reload the layout and prompt with the action value (1 means moved).
            if (rtmMessage.getText().contains("groupManagerDiscussToPeer") && TextUtils.equals(UserStatusManager.getHostPuid(), uid)) {
                try {
                    JSONObject innerObject = new JSONObject(rtmMessage.getText()).optJSONObject("groupManagerDiscussToPeer");
                    if (innerObject != null) {
                        final int action = innerObject.optInt("action");
                        final String groupIdValue = innerObject.optString("groupId");
                        innerObject.optString("activityTitle");
                        innerObject.optLong("activityId");
                        if (!TextUtils.isEmpty(groupIdValue)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshGroup(Long.parseLong(groupIdValue), action);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Move notice for any member: the local layout is updated at once so counts stay
            // current without a reload.
            if (rtmMessage.getText().contains("groupToPeer")) {
                try {
                    JSONObject innerObject = new JSONObject(rtmMessage.getText()).optJSONObject("groupToPeer");
                    if (innerObject != null) {
                        String action = innerObject.optString("action");
                        String actId = innerObject.optString("activityId");
                        long groupId = innerObject.optLong("groupId");
                        long targetGroupId = innerObject.optLong("targetGroupId");
                        // puid is read as a number and turned into a string so it matches
                        // LessonGroupMember.getUid.
                        String puidValue = "" + innerObject.optLong("puid");
                        moveGroupMember(action, actId, groupId, targetGroupId, puidValue);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {
        }

        @Override
        public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) {
        }

        @Override
        public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {
        }

        @Override
        public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {
        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> map) {
        }

        @Override
        public void onTokenExpired() {
        }
    };

    /**
     * Callbacks from the screen-share helper. A retry gives up sharing when someone else already
     * holds the shared screen, and otherwise rejoins.
     */
    public RtcHelper.Listener screenCaptureListener = new RtcHelper.Listener() {
        @Override
        public void onRetry() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // showConflictDialog returns true and shows a toast when a focused sharer
                    // exists; sharing stops in that case.
                    if (showConflictDialog()) {
                        stopScreenShare();
                    } else {
                        screenCaptureHelper.rejoin();
                    }
                }
            });
        }

        @Override
        public void onRejoin() {
            screenCaptureHelper.rejoin(null);
        }

        @Override
        public void onError(int err) {
        }
    };

    /**
     * Media engine callbacks, arriving on SDK threads. Each one translates engine events into
     * UserStatusManager updates and listener calls, and posts view work to handler.
     */
    public final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] audioVolumeInfos, int totalVolume) {
            // Listeners get the raw volume report before self-detection, so UI meters update even
            // when no status changes.
            for (LessonOnlineListener listener : listeners) {
                listener.onAudioVolume(audioVolumeInfos, totalVolume);
            }
            // A report counts as this user's own channel when its first entry's channelId matches
            // the current channel, the group token's channel or the main channelName; any mismatch
            // marks it as not self.
            boolean isSelf = true;
            if (audioVolumeInfos != null && audioVolumeInfos.length > 0) {
                AudioVolumeInfo volumeInfo = audioVolumeInfos[0];
                if (currentToken != null && !TextUtils.equals(currentToken.getChannelId(), volumeInfo.channelId)) {
                    isSelf = false;
                }
                if (currentToken == null && !TextUtils.equals(channelName, volumeInfo.channelId)) {
                    isSelf = false;
                }
            }
            UserStatusManager.getInstance().onAudioVolumeChanged(audioVolumeInfos, isSelf);
        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            Logger2.log("LessonOnlineManager", "------onClientRoleChanged--------oldRole===" + oldRole + "----newRole===" + newRole);
        }

        @Override
        public void onError(int err) {
            logDebug("------onError--------i===" + err);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Logger2.log("LessonOnlineManager", "------onJoinChannelSuccess--------uid===" + uid + "----channel===" + channel);
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            logDebug("onNetWorkQuality--------uid" + uid + "-----txQuality====" + txQuality + "-----rxQuality===" + rxQuality);
            Logger2.log("onNetWorkQuality", "onNetWorkQuality------txQuality====" + txQuality + "-----rxQuality===" + rxQuality);
            // Remote uid: only a focused remote sharer with upstream quality 4 or 5 raises a POOR
            // warning (isSelf false). Local uid (0 or self): 6 either way gives BAD, rx 4 or 5
            // gives POOR, anything else GOOD; for example tx=2, rx=5 reports POOR with isSelf
            // true. Listeners get enum ordinals, so reordering NetWorkQuality changes the ints
            // they see.
            if (uid != 0 && uid != UserStatusManager.getInstance().selfUid) {
                if (UserStatusManager.getInstance().isFocusedUid(uid) && !UserStatusManager.isSelfUid(uid) && (txQuality == 4 || txQuality == 5)) {
                    for (LessonOnlineListener listener : listeners) {
                        listener.onNetWorkQualityChanged(NetWorkQuality.QUALITY_POOR.ordinal(), false);
                    }
                }
            } else if (txQuality != 6 && rxQuality != 6) {
                if (rxQuality != 4 && rxQuality != 5) {
                    for (LessonOnlineListener listener : listeners) {
                        listener.onNetWorkQualityChanged(NetWorkQuality.QUALITY_GOOD.ordinal(), true);
                    }
                } else {
                    for (LessonOnlineListener listener : listeners) {
                        listener.onNetWorkQualityChanged(NetWorkQuality.QUALITY_POOR.ordinal(), true);
                    }
                }
            } else {
                for (LessonOnlineListener listener : listeners) {
                    listener.onNetWorkQualityChanged(NetWorkQuality.QUALITY_BAD.ordinal(), true);
                }
            }
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            logDebug("onRemoteAudioStateChanged:" + uid + ";" + reason);
            Logger2.log("LessonOnlineManager", "onRemoteAudioStateChanged:" + uid + ";" + reason);
            //旁路类型，忽略
            if (UserStatusManager.isOffsetUid(uid)) {
                return;
            }
            // Reason 5 adds status 2 (the mic-off status) to the remote user and reason 6 removes
            // it, so remote mic icons follow the engine.
            if (reason == 5) {
                UserStatusManager.getInstance().appendStatus(uid, 2);
            } else if (reason == 6) {
                UserStatusManager.getInstance().removeStatus(uid, 2);
            }
        }

        @Override
        public void onRemoteVideoStateChanged(final int uid, int state, int reason, int elapsed) {
            logDebug("------onRemoteVideoStateChanged--------uid===" + uid + "----state===" + state + "---reason===" + reason);
            Logger2.log("LessonOnlineManager", "------onRemoteVideoStateChanged--------uid===" + uid + "----state===" + state + "---reason===" + reason);
            boolean isOffsetUid = UserStatusManager.isOffsetUid(uid);
            if (state != 2 && state != 1) {
                if (state == 0 && reason != 3) {
                    if (isOffsetUid) {
                        UserStatusManager.getInstance().clearFocusedUid(uid);
                        // Status 4 marks a sharing user and is kept on the person's real uid,
                        // hence toRealUid.
                        UserStatusManager.getInstance().removeStatus(UserStatusManager.toRealUid(uid), 4);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The record marker and listener work are posted so they run on
                                // the main looper; when the ended stream is this user's own share,
                                // local sharing is shut down too.
                                sendRecordMarker("" + uid, "0");
                                if (uid == UserStatusManager.getInstance().selfRtcUid) {
                                    for (LessonOnlineListener listener : listeners) {
                                        listener.onScreenShareStopped();
                                    }
                                    if (isScreenSharing) {
                                        stopScreenShare();
                                    }
                                }
                            }
                        });
                    } else {
                        UserStatusManager.getInstance().appendStatus(uid, 1);
                    }
                }
            } else {
                if (isOffsetUid) {
                    setupRemoteScreenView(uid);
                } else {
                    addRemoteVideo(uid);
                }
                if (isOffsetUid) {
                    // The share flag goes on the owner's real uid so the member list can show who
                    // is sharing.
                    UserStatusManager.getInstance().appendStatus(UserStatusManager.toRealUid(uid), 4);
                } else {
                    UserStatusManager.getInstance().removeStatus(uid, 1);
                    // Only reasons 2 and 4 tell listeners the member changed; other reasons update
                    // status silently.
                    if (reason == 4 || reason == 2) {
                        for (LessonOnlineListener listener : listeners) {
                            listener.onMemberChanged(uid);
                        }
                    }
                }
            }
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            Logger2.log("LessonOnlineManager", "------onRemoteVideoStats--------uid===" + stats.uid + "----width="
                    + stats.width + "---height=" + stats.height + "---receivedBitrate=" + stats.receivedBitrate
                    + "---decoderOutputFrameRate=" + stats.decoderOutputFrameRate + "---rendererOutputFrameRate="
                    + stats.rendererOutputFrameRate + "---frozenRate=" + stats.frozenRate + "---packetLossRate="
                    + stats.packetLossRate + "---rxStreamType=" + stats.rxStreamType + "---totalFrozenTime=" + stats.totalFrozenTime);
            // Share-stream stats go to the focused view. A camera stream with real dimensions gets
            // a view when none exists or its status 1 is still set, but only if more than 1000 ms
            // have passed since its video stop time, so late stats do not revive a view that just
            // closed.
            if (UserStatusManager.isOffsetUid(stats.uid)) {
                updateVideoStats(stats);
            } else if (stats.width > 0 && stats.height > 0) {
                UserStatusData data = UserStatusManager.getInstance().findByUid(stats.uid);
                if (data != null && (data.mView == null || data.containStatus(1))
                        && System.currentTimeMillis() - data.getVideoStopTime() > 1000L) {
                    addRemoteVideo(stats.uid);
                }
            }
        }

        @Override
        public void onRtcStats(RtcStats rtcStats) {
            if (rtcStats != null) {
                // The engine's user count includes this user only while broadcasting, so audience
                // mode (2) subtracts one; for example 5 users as audience gives 4 speakers.
                if (clientRole == 2) {
                    currentSpeakers = rtcStats.users - 1;
                } else if (clientRole == 1) {
                    currentSpeakers = rtcStats.users;
                }
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            logDebug("------onUserJoined--------uid===" + uid + "----elapsed===" + elapsed);
            Logger2.log("LessonOnlineManager", "------onUserJoined--------uid===" + uid + "----elapsed===" + elapsed);
            // A newcomer gets this user's current mic, camera and call state directly, since it
            // missed earlier broadcasts; share streams are skipped.
            if (!UserStatusManager.isOffsetUid(uid)) {
                sendUserDevStatus(uid);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            logDebug("------onUserOffline--------uid===" + uid + "----reason===" + reason);
            Logger2.log("LessonOnlineManager", "onUserOffline====uid" + uid + "----reason===" + reason);
            // Share streams are torn down here. Camera users are removed by the signalling
            // onMemberLeft handler instead, so this only logs them.
            if (UserStatusManager.isOffsetUid(uid)) {
                doRemoveRemoteUi(uid);
            } else if (reason != 2) {
                Logger2.log("onlineCourse", "onUserOffline====uid" + uid + "----reason===" + reason);
            }
        }

        @Override
        public void onVideoSubscribeStateChanged(String channel, int uid, int oldState, int newState, int elapseSinceLastState) {
            logDebug("------onVideoSubscribeStateChanged-------channel==" + channel + "---uid==" + uid
                    + "----oldState===" + oldState + "----newState===" + newState + "----elapseSinceLastState===" + elapseSinceLastState);
            Logger2.log("LessonOnlineManager", "------onVideoSubscribeStateChanged-------channel==" + channel + "---uid==" + uid
                    + "----oldState===" + oldState + "----newState===" + newState + "----elapseSinceLastState===" + elapseSinceLastState);
            // Subscribe state 3 tells listeners to redraw the member; state 2 makes sure the
            // remote video is not left muted on this side.
            if (newState == 3) {
                for (LessonOnlineListener listener : listeners) {
                    listener.onMemberChanged(uid);
                }
            } else if (newState == 2) {
                muteRemoteVideo(uid, false);
            }
        }

        @Override
        public void onActiveSpeaker(int uid) {
        }

        @Override
        public void onAudioRouteChanged(int routing) {
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
        }

        @Override
        public void onNetworkTypeChanged(int type) {
        }

        @Override
        public void onRemoteAudioStats(RemoteAudioStats stats) {
        }
    };

    /**
     * Registered by initRtm and removed by releaseRtmResources. Going to the background shows a
     * notification and the floating window; coming back removes the notification and re-evaluates
     * the wake lock.
     */
    public ContactEventListener activityCallback = new AppStateCallbackAdapter() {
        @Override
        public void onForeground(Activity activity) {
            //应用恢复到前台
            if (activity != null) {
                CommonNotificationService.stopNotification(activity);
            }
            updateWakeLock();
        }

        @Override
        public void onBackground(Activity activity) {
            //应用退到后台
            if (rtcEngine != null && activity != null) {
                Intent intent = new Intent(context, LesssonOnlineActivitySw.class);
                intent.putExtra("fromPop", true);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                CommonNotificationService.startNotification(activity, activity.getString(R.string.app_name_study), context.getString(R.string.course_online_operating), null, contentIntent);
                showFloatView();
            }
            // The proximity lock would otherwise keep turning the screen off by the ear while the
            // app is not visible.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    };

    public Context context;
    public AudioManager audioManager;
    public NetUtils.Listener headsetListener;

    /**
     * Called through getInstance with the application context, so the long-lived object does not
     * hold an activity. The headset listener only forwards route events to every registered
     * listener.
     */
    public LessonOnlineManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        headsetListener = new NetUtils.Listener() {
            @Override
            public void onAudioRouteReady() {
                for (LessonOnlineListener listener : listeners) {
                    listener.onAudioRouteReady();
                }
            }

            @Override
            public void onHeadsetAudio() {
                for (LessonOnlineListener listener : listeners) {
                    listener.onHeadsetAudio();
                }
            }
        };
        // The lock is static and made once, so later instances reuse it; its tag names it in power
        // diagnostics.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "lesson:ketang");
        }
    }

    /**
     * Builds {"userRole":{"role":3}}; receivers add the sender to the blocked list and set its
     * role to -1.
     */
    private String buildUserRoleJson() {
        JSONObject ob = new JSONObject();
        try {
            JSONObject inner = new JSONObject();
            inner.put("role", 3);
            ob.put("userRole", inner);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ob.toString();
    }

    /**
     * Polls the recording service. A result of 1 resets retryCount and re-broadcasts status 1 each
     * time, but notifies listeners only on the first confirmation. Any other answer counts one
     * failure; the fourth in a row (retryCount 4 > 3) cancels polling and stops the recording.
     */
    private void pollRecordStatus() {
        if (meetRecordData != null && meetRecordData.mRecordData != null) {
            RecordData recordData = meetRecordData.mRecordData;
            MeetRecordApi.getInstance().queryRecord(AccountManager.getInstance().getAccount().getPuid(), uuid, meetRecordData.idStr, recordData.resourceId, recordData.sid)
                    .observeForever(new Observer<ApiResult<TData<String>>>() {
                        @Override
                        public void onChanged(@Nullable ApiResult<TData<String>> apiResult) {
                            // Loading states are interim; only the final success or failure is
                            // counted.
                            if (apiResult.isLoading()) {
                                return;
                            }
                            if (apiResult.isSuccess()) {
                                TData<String> tData = apiResult.data;
                                if (tData != null && tData.getResult() == 1) {
                                    retryCount = 0;
                                    sendRecordStatus(1);
                                    //如果已经是录制状态，不需要重复提示了
                                    if (isRecording) {
                                        return;
                                    }
                                    isRecording = true;
                                    for (LessonOnlineListener listener : listeners) {
                                        listener.onRecordStateChanged();
                                    }
                                    return;
                                }
                            }
                            retryCount = retryCount + 1;
                            if (retryCount > 3) {
                                retryCount = 0;
                                handler.removeMessages(recordCheckWhat);
                                stopRecord();
                            }
                        }
                    });
            // The next poll is scheduled as soon as the query is sent, not when it answers, so
            // with a slow server two answers can be in flight.
            handler.sendEmptyMessageDelayed(recordCheckWhat, recordCheckIntervalSec * 1000);
        } else {
            // No recording data means nothing to poll; the counter and any pending poll are
            // cleared so polling stops here.
            retryCount = 0;
            handler.removeMessages(recordCheckWhat);
        }
    }

    /**
     * True while a session's media engine exists.
     */
    public static boolean isRtcReady() {
        LessonOnlineManager manager = instance;
        return manager != null && manager.rtcEngine != null;
    }

    /**
     * Joins the control channel channelName + "group". The listener keeps that name, so its
     * handlers can tell control traffic from member traffic by the suffix. rtmClient must already
     * be logged in, which joinMainRtmChannel ensures by calling this only after its join succeeds.
     */
    private void joinGroupRtmChannel() {
        String groupChannelName = channelName + "group";
        groupChannel = rtmClient.createChannel(groupChannelName, new ChannelEventListener(groupChannelName));
        groupChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Type-3 users announce their blocked role to everyone once joined.
                if (meetingType == 3) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendRtmGroupMessage(buildUserRoleJson());
                        }
                    });
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // Failing to join the control channel ends the session through the init-failed
                // dialog.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showInitFailedDialog();
                    }
                });
            }
        });
    }

    /**
     * Leaves only the current text channel; the control channel stays joined across group
     * switches.
     */
    private void leaveRtmChannel() {
        if (rtmChannel != null) {
            rtmChannel.leave(null);
            rtmChannel.release();
            rtmChannel = null;
        }
    }

    private void clearRemoteUsers() {
        UserStatusManager.getInstance().markGuestsWithStatus();
    }

    /**
     * Channels are left and released before the client logs out and is released, and each
     * reference is nulled, so later sends see null and skip.
     */
    private void releaseRtmResources() {
        if (rtmChannel != null) {
            rtmChannel.leave(null);
            rtmChannel.release();
            rtmChannel = null;
        }
        if (groupChannel != null) {
            groupChannel.leave(null);
            groupChannel.release();
            groupChannel = null;
        }
        if (rtmClient != null) {
            rtmClient.logout(null);
            rtmClient.release();
            rtmClient = null;
        }
        // The app background/foreground callback is unregistered too, so no notification or float
        // view appears after the session.
        AppContext.getInstance().removeListener(activityCallback);
    }

    /**
     * Fires a GET on a background task and ignores the body; failures are only printed.
     */
    private void prefetchCachedUrl() {
        if (TextUtils.isEmpty(cacheUrl)) {
            return;
        }
        TaskExecutor.getInstance().wrap(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                try {
                    HttpClient2.get(cacheUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).execute();
    }

    /**
     * Clears the per-session identifiers, tokens, report URLs and group state so the reused object
     * starts clean. Listeners, recording state and the engine are handled by leaveChannel itself.
     */
    private void resetState() {
        rtcAppId = "";
        rtcToken = "";
        rtmToken = "";
        channelName = "";
        courseId = "";
        uuid = "";
        screenToken = "";
        classId = "";
        meetTitle = "";
        meetingName = "";
        extraParam = "";
        mainChatId = "";
        chatId = "";
        screenRecordAllowed = false;
        meetId = 0;
        meetingTimeIntervalSec = 60;
        voiceTimeIntervalSec = 10;
        shareScreenUrl = "";
        meetingTimeUrl = "";
        voiceTimeUrl = "";
        cacheUrl = "";
        lessonGroupData = null;
        activityId = null;
        currentToken = null;
        groupType = -1;
        activityTitle = "";
        // Pending counts are dropped and the busy flag cleared, so a later session's counting
        // starts fresh.
        pendingChannelIds.clear();
        isUpdatingCount = false;
    }

    /**
     * Sends {"groupDiscuss":{"action":0,"activityId":...}} on the control channel; receivers'
     * handleGroupDiscuss treats action 0 as the end of the discussion.
     */
    private void sendGroupDiscussStop() {
        if (groupChannel != null) {
            try {
                JSONObject jo = new JSONObject();
                JSONObject inner = new JSONObject();
                inner.put("action", 0);
                inner.put("activityId", activityId);
                jo.put("groupDiscuss", inner);
                sendChannelMessage(jo.toString(), groupChannel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Points the engine log at <puid>_rtc.log in the log directory, creating folders and file as
     * needed. Any failure is swallowed and the engine keeps its default log location.
     */
    private void initRtcLog() {
        if (rtcEngine == null) {
            return;
        }
        String fileName = AccountManager.getInstance().getAccount().getPuid() + "_rtc.log";
        File rtcLogFile = new File(LogFiles.getLogDirectory(context, "agora").getDirectory(), fileName);
        File dir = rtcLogFile.getParentFile();
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!rtcLogFile.exists()) {
                rtcLogFile.createNewFile();
            }
            rtcEngine.setLogFile(rtcLogFile.getPath());
        } catch (Exception e) {
        }
    }

    /**
     * Same scheme as initRtcLog, for the signalling client, into <puid>_rtm.log.
     */
    private void initRtmLog() {
        if (rtmClient == null) {
            return;
        }
        String fileName = AccountManager.getInstance().getAccount().getPuid() + "_rtm.log";
        File rtmLogFile = new File(LogFiles.getLogDirectory(context, "agora").getDirectory(), fileName);
        File dir = rtmLogFile.getParentFile();
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!rtmLogFile.exists()) {
                rtmLogFile.createNewFile();
            }
            rtmClient.setLogFile(rtmLogFile.getPath());
        } catch (Exception e) {
        }
    }

    /**
     * Shown when the host ends the meeting. The session is left at once and MeetingEndEvent is
     * posted when the dialog closes, or right away when no activity is on top.
     */
    private void showFinishedCountdownDialog() {
        // The cacheUrl check in prefetchCachedUrl runs here, before leaveChannel empties cacheUrl
        // through resetState.
        prefetchCachedUrl();
        leaveChannel();
        Activity activity = AppContext.getInstance().getTopActivity();
        if (activity != null) {
            CustomerCountDownDialog dialog = new CustomerCountDownDialog(activity);
            dialog.setMessage(activity.getString(R.string.course_online_has_finished));
            // The countdown button's click does nothing itself; closing the dialog in any way
            // reaches the dismiss listener, which ends the meeting.
            dialog.setCountDownButton(R.string.common_dialog_know, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, 3, 1);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().post(new MeetingEndEvent());
                }
            });
            dialog.show();
        } else {
            EventBus.getDefault().post(new MeetingEndEvent());
        }
    }

    /**
     * Same pattern as the finished dialog: leave first, then MeetingEndEvent when the dialog
     * closes or at once when no activity is on top.
     */
    private void showInitFailedDialog() {
        leaveChannel();
        Activity activity = AppContext.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog dialog = new CustomerDialog(activity);
            dialog.setMessage(activity.getString(R.string.course_online_init_failed));
            dialog.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().post(new MeetingEndEvent());
                }
            });
            dialog.show();
        } else {
            EventBus.getDefault().post(new MeetingEndEvent());
        }
    }

    /**
     * Reached from a kickPeer message: leave, tell the user, then end the meeting page.
     */
    private void showRemovedFromClassDialog() {
        leaveChannel();
        Activity activity = AppContext.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog dialog = new CustomerDialog(activity);
            dialog.setMessage(activity.getString(R.string.course_online_has_been_removed_from_class));
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().post(new MeetingEndEvent());
                }
            });
            dialog.show();
        } else {
            EventBus.getDefault().post(new MeetingEndEvent());
        }
    }

    /**
     * Shown only while status 2 is absent from this user's entry, that is, while the user's own
     * mic is not yet marked muted.
     */
    private void showVoiceMutedDialog() {
        UserStatusData data = UserStatusManager.getInstance().findByUid(UserStatusManager.getInstance().selfUid);
        if (data != null && !data.containStatus(2)) {
            Activity activity = AppContext.getInstance().getTopActivity();
            if (activity != null) {
                CustomerDialog dialog = new CustomerDialog(activity);
                dialog.setMessage(activity.getString(R.string.course_online_voice_been_muted));
                dialog.setPositiveButton(R.string.common_dialog_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Forced logout because the account signed in elsewhere: leave the session, then end the
     * meeting page.
     */
    private void showDeviceConflictDialog() {
        leaveChannel();
        Activity activity = AppContext.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog dialog = new CustomerDialog(activity);
            dialog.setMessage(activity.getString(R.string.course_online_devices_conflict_tip));
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().post(new MeetingEndEvent());
                }
            });
            dialog.show();
        } else {
            EventBus.getDefault().post(new MeetingEndEvent());
        }
    }

    //录制
    private void showStartRecordDialog() {
        Activity activity = AppContext.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog dialog = new CustomerDialog(activity);
            dialog.setMessage(activity.getString(R.string.course_online_startrecord_tip));
            dialog.setPositiveButton(R.string.course_online_startrecord, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Checked at click time, because a recordStatus message from another teacher
                    // may have arrived while the dialog was open.
                    if (isRecording) {
                        buildToast(context, "已有其他老师开启的录制").show();
                        return;
                    }
                    startRecordRequest();
                }
            });
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads class details from the server, parsed with parseClazz, and stores them only when a
     * course id is present, so a failed or partial parse leaves the stored class as it was.
     */
    private void fetchClazzInfo() {
        String requestUrl = ApiUrls.getClazzUrl(context, classId);
        ApiClient.builder().converter(new ResponseConverter<Clazz>() {
            @Override
            public Clazz convert(ResponseBody body) throws IOException {
                return parseClazz(body.string());
            }
        }).baseUrl(DomainRouter.BASE_URL).create(CommonApi.class).get(requestUrl).observeForever(new Observer<ApiResult<Clazz>>() {
            @Override
            public void onChanged(@Nullable ApiResult<Clazz> clazzApiResult) {
                if (clazzApiResult.isSuccess()) {
                    Clazz clazz = clazzApiResult.data;
                    if (clazz != null) {
                        BaseGearBean course = clazz.course;
                        if (course != null && !TextUtils.isEmpty(course.id)) {
                            ClassInfoStore.getInstance(context).save(clazz);
                        }
                    }
                }
            }
        });
    }

    /**
     * 分批查询分组频道的在线人数，每次最多 32 个频道
     */
    private void updateLessonGroupCount() {
        if (isUpdatingCount) {
            return;
        }
        // Any scheduled round is cancelled, since this call starts one now.
        handler.removeMessages(groupCountWhat);
        isUpdatingCount = true;
        final long startTime = System.currentTimeMillis();
        if (!pendingChannelIds.isEmpty() && rtmClient != null) {
            List<String> ids = new ArrayList<>();
            // Removing as it copies means each id is counted once per round, and what is left
            // stays queued for the next batch.
            while (pendingChannelIds.size() > 0) {
                ids.add(pendingChannelIds.remove(0));
                if (ids.size() == 32) {
                    break;
                }
            }
            rtmClient.getChannelMemberCount(ids, new ResultCallback<List<RtmChannelMemberCount>>() {
                @Override
                public void onSuccess(List<RtmChannelMemberCount> rtmChannelMemberCounts) {
                    if (rtmChannelMemberCounts != null && !rtmChannelMemberCounts.isEmpty()) {
                        for (RtmChannelMemberCount item : rtmChannelMemberCounts) {
                            String channelId = item.getChannelID();
                            // Counts are matched back to groups through the channel id in each
                            // group token.
                            TokenInfo t = findTokenByChannelId(channelId);
                            if (t != null) {
                                findGroupById(t.getGroupid()).setStuNum(item.getMemberCount());
                            }
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyLessonGroupChanged();
                        }
                    });
                    // The sleep runs on the signalling callback thread and pads each batch to one
                    // second from its start; for example an answer after 300 ms waits 700 ms more.
                    long elapsed = System.currentTimeMillis() - startTime;
                    if (elapsed < 1000L) {
                        SystemClock.sleep(1000L - elapsed);
                    }
                    isUpdatingCount = false;
                    // The discussion ended while the query was in flight, so queued work is
                    // dropped and no new round is scheduled.
                    if (lessonGroupData == null) {
                        pendingChannelIds.clear();
                        handler.removeMessages(groupCountWhat);
                        return;
                    }
                    // More ids queued: the next batch is posted at once, since the one-second
                    // spacing has already been waited out.
                    if (!pendingChannelIds.isEmpty()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateLessonGroupCount();
                            }
                        });
                    } else {
                        handler.removeMessages(groupCountWhat);
                        handler.sendEmptyMessageDelayed(groupCountWhat, 5000L);
                    }
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    Logger2.log("LessonOnlineManager", "---updateLessonGroupCount----onFailure----" + errorInfo.toString());
                    long elapsed = System.currentTimeMillis() - startTime;
                    if (elapsed < 1000L) {
                        SystemClock.sleep(1000L - elapsed);
                    }
                    isUpdatingCount = false;
                    if (lessonGroupData == null) {
                        pendingChannelIds.clear();
                        handler.removeMessages(groupCountWhat);
                        return;
                    }
                    if (!pendingChannelIds.isEmpty()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateLessonGroupCount();
                            }
                        });
                    } else {
                        handler.removeMessages(groupCountWhat);
                        handler.sendEmptyMessageDelayed(groupCountWhat, 5000L);
                    }
                }
            });
            return;
        }
        // Nothing to send: the busy flag is cleared, and polling resumes in 5 s only while a
        // discussion is still running.
        isUpdatingCount = false;
        if (lessonGroupData != null) {
            handler.removeMessages(groupCountWhat);
            handler.sendEmptyMessageDelayed(groupCountWhat, 5000L);
        }
    }

    /**
     * Adds each group's channel id once (the contains check stops duplicates) and starts counting.
     * When data, tokens or the client are missing, nothing reschedules groupCountWhat, so periodic
     * counting ends here.
     */
    private void queueGroupChannels() {
        LessonGroupData groupData = lessonGroupData;
        if (groupData != null) {
            List<TokenInfo> tokenInfos = groupData.getTokenInfos();
            if (tokenInfos != null && !tokenInfos.isEmpty() && rtmClient != null) {
                for (TokenInfo info : tokenInfos) {
                    if (!pendingChannelIds.contains(info.getChannelId())) {
                        pendingChannelIds.add(info.getChannelId());
                    }
                }
                if (!pendingChannelIds.isEmpty()) {
                    updateLessonGroupCount();
                }
            }
        }
    }

    /**
     * Asks for help in the current group; it does nothing while the user is in the main channel.
     */
    public void requestHelp() {
        if (currentToken != null) {
            sendForHelp(activityId, "" + currentToken.getGroupid());
        }
    }

    /**
     * Joins the user's own group when the countdown dialog closes, or at once when no activity can
     * host the dialog.
     */
    public void showJoinGroupDialog() {
        Activity activity = AppContext.getInstance().getTopActivity();
        if (activity != null) {
            CustomerCountDownDialog dialog = new CustomerCountDownDialog(activity);
            dialog.setMessage(activity.getString(R.string.course_online_join_group_tip));
            dialog.setCountDownButton(R.string.course_online_join_immediate, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, 3, 1);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    joinOwnGroup();
                }
            });
            dialog.show();
        } else {
            joinOwnGroup();
        }
    }

    /**
     * Shows the floating return-to-meeting button over other apps. hideFloatView() runs first
     * without force, so an existing view survives only while the user's own share is focused, and
     * the early return then keeps it.
     */
    public void showFloatView() {
        hideFloatView();
        if (floatView != null && floatView.isShown()) {
            return;
        }
        if (floatView == null) {
            floatView = new FloatOnlineCourseView(context);
        }
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the button while sharing one's own screen stops the share before the
                // meeting screen reopens.
                UserStatusData data = UserStatusManager.getInstance().getFocusedUser();
                if (data != null && UserStatusManager.isSelfUid(data.mUid)) {
                    stopScreenShare();
                }
                Activity activity = AppContext.getInstance().getTopActivity();
                if (activity != null && !activity.isFinishing()) {
                    MeetingPageOpener.open(activity);
                } else {
                    MeetingPageOpener.open(AppContext.getInstance().getCurrentActivity());
                }
                hideFloatView();
            }
        });
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        floatLayoutParams = FloatWindowParams.getInstance().getLayoutParams();
        if (floatLayoutParams == null) {
            floatLayoutParams = new WindowManager.LayoutParams();
        }
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on and TYPE_PHONE before
        // it.
        floatLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            floatLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        floatLayoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so touches outside the 74 dp button reach the app
        // below.
        floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        floatLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Default spot is 79 dp from the right edge and 164 dp from the bottom; for example on a
        // 1080 px wide screen at density 3 the x is 1080 - 237 = 843.
        if (floatX < 0 && floatY < 0) {
            floatX = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 79.0F);
            floatY = ScreenUtils.getScreenHeight(context) - DensityUtils.dp2px(context, 164.0F);
        }
        floatLayoutParams.x = floatX;
        floatLayoutParams.y = floatY;
        floatLayoutParams.width = ScreenUtils.dp2px(context, 74.0F);
        floatLayoutParams.height = ScreenUtils.dp2px(context, 74.0F);
        windowManager.addView(floatView, floatLayoutParams);
    }

    /**
     * Only users with a role above 0 are offered the start-recording dialog.
     */
    public void promptStartRecord() {
        if (UserStatusManager.resolveRole(AccountManager.getInstance().getAccount().getPuid()) > 0) {
            showStartRecordDialog();
        }
    }

    /**
     * Returns true, and shows a toast naming the user, when any user already holds the focused
     * (shared) screen; callers then skip or stop their own share.
     */
    public boolean showConflictDialog() {
        UserStatusData data = UserStatusManager.getInstance().getFocusedUser();
        if (data != null) {
            String puid = data.getPuid();
            LessonMember lm = data.getLessonMember();
            // Falls back to the puid when no lesson member record gives a display name.
            String name = lm != null ? lm.getUsername() : puid;
            buildToast(context, name + context.getString(R.string.course_online_sharing_conflict)).show();
            return true;
        }
        return false;
    }

    /**
     * Starts a server recording, passing the focused sharer's puid or "" when nobody shares. A
     * result of 1 with non-empty recordData parses it into mRecordData, marks recording on, tells
     * listeners and the session, and starts polling.
     */
    public void startRecordRequest() {
        MeetRecordApi.getInstance().startRecord(AccountManager.getInstance().getAccount().getPuid(), uuid, UserStatusManager.getInstance().getFocusedUser() == null ? "" : UserStatusManager.getInstance().getFocusedUser().getPuid())
                .observeForever(new Observer<ApiResult<TData<MeetRecordData>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TData<MeetRecordData>> apiResult) {
                        if (apiResult.isSuccess()) {
                            TData<MeetRecordData> tData = apiResult.data;
                            if (tData != null && tData.getResult() == 1 && tData.getData() != null
                                    && !TextUtils.isEmpty(tData.getData().recordData)) {
                                meetRecordData = tData.getData();
                                Gson gson = GsonProvider.getGson();
                                Type type = new TypeToken<RecordData>() {
                                }.getType();
                                meetRecordData.mRecordData = gson.fromJson(tData.getData().recordData, type);
                                isRecording = true;
                                for (LessonOnlineListener listener : listeners) {
                                    listener.onRecordStateChanged();
                                }
                                sendRecordStatus(1);
                                handler.sendEmptyMessageDelayed(recordCheckWhat, recordCheckIntervalSec * 1000);
                            }
                        }
                    }
                });
    }

    /**
     * Publishes the screen as selfRtcUid using the 1280x720 settings. In a group it uses the
     * group's screen token and channel, otherwise the main screenToken and channelName.
     */
    public void joinRtcChannel() {
        if (screenCaptureHelper == null) {
            return;
        }
        if (currentToken != null) {
            screenCaptureHelper.join(context, currentToken.getGrouptokens().getRtc_appid(), currentToken.getGrouptokens().getRtc_screen_token(), currentToken.getChannelId(),
                    UserStatusManager.getInstance().selfRtcUid, liveVideoConfig);
            isScreenSharing = true;
            return;
        }
        screenCaptureHelper.join(context, rtcAppId, screenToken, channelName, UserStatusManager.getInstance().selfRtcUid, liveVideoConfig);
        isScreenSharing = true;
    }

    /**
     * Sends the first keep-alive at once; the handler branch then repeats it every
     * stickShareIntervalSec seconds.
     */
    public void startStickShareScreen() {
        logDebug("------startStickShareScreen--------");
        handler.sendEmptyMessage(stickShareWhat);
    }

    /**
     * Asks the server to take the user out of the discussion; only a result of 1 sends the stop
     * notice, clears help requests and resets group state.
     */
    public void leaveLessonGroup() {
        MeetingApi.leaveGroup(uuid, classId, activityId, new Observer<ApiResult<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TData<String>> apiResult) {
                if (apiResult.isSuccess() && apiResult.data.getResult() == 1) {
                    sendGroupDiscussStop();
                    helpMessages.clear();
                    resetMeetingState();
                }
            }
        });
    }

    /**
     * Order: stop the keep-alive (which sends isEnd 1), mark the recording's share end, clear
     * focus on the share uid, then leave the share channel; isScreenSharing is cleared last.
     */
    public void stopScreenShare() {
        if (screenCaptureHelper == null) {
            return;
        }
        stopStickShareScreen();
        sendRecordMarker("" + UserStatusManager.getInstance().selfRtcUid, "0");
        UserStatusManager.getInstance().clearFocusedUid(UserStatusManager.getInstance().selfRtcUid);
        screenCaptureHelper.leave(context);
        isScreenSharing = false;
    }

    /**
     * Also called from leaveChannel with no share running, so the end report (isEnd 1) goes out on
     * every leave that has a uuid.
     */
    public void stopStickShareScreen() {
        logDebug("------stopStrickShareScreen--------");
        handler.removeMessages(stickShareWhat);
        stickShareScreen(1);
    }

    /**
     * 切换到前置/后置摄像头
     */
    public void switchCamera() {
        UserStatusData data = UserStatusManager.getInstance().getSelfStatus();
        // Switching is allowed only while the camera is on (status 1 absent). useFrontCamera flips
        // only when the engine call returns 0 or more, and the toast names the new side.
        if (data != null && !data.containStatus(1)) {
            if (rtcEngine != null) {
                if (rtcEngine.switchCamera() >= 0) {
                    useFrontCamera ^= true;
                    String tip = context.getString(R.string.course_online_switch_front_camera);
                    if (!useFrontCamera) {
                        tip = context.getString(R.string.course_online_switch_back_camera);
                    }
                    ToastUtils.show(context, tip);
                } else {
                    ToastUtils.show(context, context.getString(R.string.course_online_switch_failed));
                }
            }
        }
    }

    /**
     * Clears the local mute-all flag, tells members on the main channel and the UI, then stores
     * the option on the server; the server's answer is ignored.
     */
    public void unmuteAllAudio() {
        MeetPermissionConfig.allAudioMuted = 0;
        sendRtmMessage("unmuteAudioAll");
        EventBus.getDefault().post(new ContactEventListenerEvent());
        MeetingApi.setMeetingOption(AccountManager.getInstance().getAccount().getPuid(), uuid, "setMuteAll", 0, new Observer<ApiResult<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TData<String>> apiResult) {
                apiResult.isSuccess();
            }
        });
    }

    /**
     * Any status other than 1 means not recording. Listeners are told even when the value did not
     * change.
     */
    private void handleRecordStatus(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(text).optJSONObject("recordStatus");
            if (object != null) {
                if (object.optInt("status") == 1) {
                    isRecording = true;
                } else {
                    isRecording = false;
                }
                for (LessonOnlineListener listener : listeners) {
                    listener.onRecordStateChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Clazz from the first entry of the "data" array. Its course is the first item of the
     * JSON list held as a string in course.data, with role copied from isteacher. Empty input or
     * an empty "data" array gives null.
     */
    public static Clazz parseClazz(String json) {
        boolean empty = TextUtils.isEmpty(json);
        Clazz clazz = null;
        if (empty) {
            return null;
        }
        try {
            JSONArray array = new JSONObject(json).optJSONArray("data");
            if (array != null && array.length() > 0) {
                JSONObject object = (JSONObject) array.get(0);
                clazz = new Clazz();
                clazz.id = object.optString("id");
                clazz.chatid = object.optString("chatid");
                clazz.bbsid = object.optString("bbsid");
                clazz.name = object.optString("name");
                clazz.isfiled = object.optInt("isfiled");
                int isTeacher = object.optInt("isteacher");
                JSONObject courseObject = object.optJSONObject("course");
                if (courseObject != null) {
                    Gson gson = GsonProvider.getGson();
                    String courseData = courseObject.optString("data");
                    Type type = new TypeToken<List<Course>>() {
                    }.getType();
                    List<Course> list = gson.fromJson(courseData, type);
                    if (list != null && list.size() > 0) {
                        clazz.course = list.get(0);
                        if (clazz.course != null) {
                            clazz.course.role = isTeacher;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * Clears all discussion state and tells the UI through LeaveGroupEvent. When the user sits in
     * a group it also returns them to the main channel.
     */
    public void resetMeetingState() {
        lessonGroupData = null;
        activityId = null;
        groupType = -1;
        activityTitle = "";
        pendingChannelIds.clear();
        isUpdatingCount = false;
        handler.removeMessages(groupCountWhat);
        EventBus.getDefault().post(new LeaveGroupEvent());
        if (currentToken != null) {
            backToMainChannel();
        }
    }

    /**
     * Reloads the group layout for the current activity; when the current user is the host it also
     * starts head-count polling.
     */
    public void requestLessonGroups() {
        MeetingApi.getLessonGroups(uuid, classId, activityId, groupType, new Observer<ApiResult<TData<LessonGroupData>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TData<LessonGroupData>> apiResult) {
                if (apiResult.isSuccess()) {
                    TData<LessonGroupData> tData = apiResult.data;
                    if (tData.getResult() == 1) {
                        lessonGroupData = tData.getData();
                        if (TextUtils.equals(UserStatusManager.getHostPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                            queueGroupChannels();
                        }
                        notifyLessonGroupChanged();
                    }
                }
            }
        });
    }

    /**
     * Marks remote users as muted locally, sets the mute-all flag, tells the UI and members, then
     * stores the option on the server; the server's answer is ignored.
     */
    public void muteAllAudio() {
        clearRemoteUsers();
        MeetPermissionConfig.allAudioMuted = 1;
        EventBus.getDefault().post(new ContactEventListenerEvent());
        sendRtmMessage("muteAudioAll");
        MeetingApi.setMeetingOption(AccountManager.getInstance().getAccount().getPuid(), uuid, "setMuteAll", 1, new Observer<ApiResult<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TData<String>> apiResult) {
                apiResult.isSuccess();
            }
        });
    }

    //组信息变化
    public void notifyLessonGroupChanged() {
        // postValue lets SDK threads call this; LiveData hands observers only the latest of values
        // posted in quick succession.
        lessonGroupLiveData.postValue(lessonGroupData);
    }

    public void refreshWakeLock() {
        updateWakeLock();
    }

    /**
     * 离开分组频道，回到主频道
     */
    public void backToMainChannel() {
        if (rtcChannel != null) {
            rtcChannel.leaveChannel();
            rtcChannel.destroy();
            rtcChannel = null;
        }
        // The engine's own channel is left too, because joinGroupRtcChannel ran after switchGroup
        // had already left it.
        rtcEngine.leaveChannel();
        setupLocalVideo(false, null, 0);
        if (isScreenSharing && screenCaptureHelper != null) {
            stopScreenShare();
        }
        for (LessonOnlineListener listener : listeners) {
            listener.onScreenShareStopped();
            listener.onGroupStateReset();
        }
        UserStatusManager.getInstance().setFocusedUser(null);
        leaveRtmChannel();
        currentToken = null;
        // The main chat id saved by setCourseInfo is restored, and the chat screen is told to
        // switch.
        chatId = mainChatId;
        loadChatGroupInfo(chatId);
        EventBus.getDefault().post(new MeetingMsgEvent(chatId));
        joinRtmChannel(channelName, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshChannelMembers();
                        joinChannel(rtcToken, channelName, UserStatusManager.getInstance().selfUid);
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Logger2.log("----onFailure22222---" + errorInfo.toString());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showInitFailedDialog();
                    }
                });
            }
        });
    }

    /**
     * Called once the server confirms the stop: clears recording state, tells the session status
     * 0, shows a toast, and stops polling.
     */
    public void onRecordStopped() {
        meetRecordData = null;
        isRecording = false;
        sendRecordStatus(0);
        buildToast(context, context.getString(R.string.course_online_endrecord_toast)).show();
        retryCount = 0;
        handler.removeMessages(recordCheckWhat);
        for (LessonOnlineListener listener : listeners) {
            listener.onRecordStateChanged();
        }
    }

    public void hideFloatView() {
        hideFloatView(false);
    }

    public RtmClient getRtmClient() {
        return rtmClient;
    }

    public int getMsgDelayMs() {
        return msgDelayMs;
    }

    public int getMeetingDelayMs() {
        return meetingDelayMs;
    }

    public String getCourseTag() {
        return remoteTag;
    }

    /**
     * Finds the current user's group in the layout; -1 when no layout exists or the user is in no
     * group, which makes switchGroup(-1) do nothing.
     */
    public long getCurrentGroupId() {
        LessonGroupData groupData = lessonGroupData;
        if (groupData != null) {
            ArrayList<LessonGroupMember> members = groupData.getGroupMembers();
            if (members != null && !members.isEmpty()) {
                for (LessonGroupMember member : members) {
                    if (TextUtils.equals(member.getUid(), AccountManager.getInstance().getAccount().getPuid())) {
                        return member.getGroupId();
                    }
                }
                return -1L;
            }
        }
        return -1L;
    }

    public MeetRecordData getMeetRecordData() {
        return meetRecordData;
    }

    public MeetingBean getMeetingBean() {
        return meetingBean;
    }

    /**
     * Rebuilds the member list from the current text channel. Everyone is marked offline, then
     * every returned member is re-added and the host's role set to 2. Lists above 500 entries are
     * left alone, skipping the full reload.
     */
    public void refreshChannelMembers() {
        if (rtmChannel != null) {
            if (UserStatusManager.getInstance().getUserStatuses().size() > 500) {
                return;
            }
            rtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
                @Override
                public void onSuccess(List<RtmChannelMember> rtmChannelMemberList) {
                    UserStatusManager.getInstance().moveAllToOffline();
                    if (rtmChannelMemberList != null && !rtmChannelMemberList.isEmpty()) {
                        for (RtmChannelMember item : rtmChannelMemberList) {
                            UserStatusManager.getInstance().addRtmMember(item);
                        }
                    }
                    Logger2.log("onlineCourse", "getMembers====" + UserStatusManager.getInstance().getUserStatuses().size());
                    UserStatusData hostData = UserStatusManager.getInstance().findByPuid(UserStatusManager.getHostPuid());
                    if (hostData != null) {
                        hostData.setRole(2);
                    }
                    UserStatusManager.getInstance().notifyChanged();
                    int count = UserStatusManager.getInstance().getUserStatuses().size();
                    for (LessonOnlineListener listener : listeners) {
                        listener.onMemberCountUpdated(count);
                    }
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                }
            });
        }
    }

    public float getSpeakerVolume() {
        return speakerVolume;
    }

    public String getPlaybackUrl() {
        return playbackUrl;
    }

    public String getUuid() {
        return uuid;
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    /**
     * True when any help request exists for the group the user is in; false in the main channel.
     */
    public boolean hasHelpRequest() {
        if (currentToken != null) {
            String groupId = "" + currentToken.getGroupid();
            if (helpMessages != null && !helpMessages.isEmpty()) {
                for (HelpMessage helpMessage : helpMessages) {
                    if (TextUtils.equals(groupId, helpMessage.getGroupId())) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    public boolean isRecordingState() {
        return isRecording;
    }

    /**
     * Leaves without ending the meeting for others; -1 keeps exitClassChat out of the end report.
     */
    public void leaveChannel() {
        leaveChannel(false, -1);
    }

    /**
     * Handles a teacher's answer to a help request. Action "2" aimed at this user shows a busy
     * toast. Either way the group's request is removed, then action "1" resets and "2" refreshes
     * the group UI.
     */
    private void handleForOperateHelp(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                JSONObject object = new JSONObject(text).optJSONObject("forOperateHelp");
                if (object != null) {
                    String action = object.optString("action");
                    String groupId = object.optString("groupId");
                    String helpPuid = object.optString("helpPuid");
                    if (TextUtils.equals(action, "2") && TextUtils.equals(helpPuid, AccountManager.getInstance().getAccount().getPuid())) {
                        buildToast(context, context.getString(R.string.course_online_teacher_busy_tip)).show();
                    }
                    removeHelpMessage(groupId);
                    if (TextUtils.equals(action, "1")) {
                        for (LessonOnlineListener listener : listeners) {
                            listener.onGroupStateReset();
                        }
                    } else if (TextUtils.equals(action, "2")) {
                        for (LessonOnlineListener listener : listeners) {
                            listener.onGroupStateChanged();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setClientRole(int role) {
        clientRole = role;
    }

    /**
     * Looks up a member of the current layout by puid; null when there is no layout or no match.
     */
    private LessonGroupMember findGroupMember(String uid) {
        LessonGroupData groupData = lessonGroupData;
        if (groupData != null) {
            ArrayList<LessonGroupMember> members = groupData.getGroupMembers();
            if (members != null && !members.isEmpty()) {
                for (LessonGroupMember member : members) {
                    if (TextUtils.equals(member.getUid(), uid)) {
                        return member;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Keeps the local status 8 in step with the call (op 1 adds it, op 0 removes it) before
     * telling the main channel.
     */
    private void sendUserCallStatus(int op) {
        try {
            UserStatusData data = UserStatusManager.getInstance().getSelfStatus();
            if (data != null) {
                if (op == 0) {
                    data.removeStatus(8);
                } else {
                    data.appendStatus(8);
                }
            }
            JSONObject object = new JSONObject();
            JSONObject inner = new JSONObject();
            inner.put("op", op);
            inner.put("memberPuid", AccountManager.getInstance().getAccount().getPuid());
            object.put("userCallStatus", inner);
            sendRtmMessage(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a TeacherListData with result 1 after Gson reads "data", or result 0 when the server
     * result is not 1. Empty input returns a new object with no result set.
     */
    private TeacherListData parseTeacherList(String json) {
        TeacherListData data = new TeacherListData();
        if (StringUtils.isEmpty(json)) {
            return data;
        }
        try {
            JSONObject object = new JSONObject(json);
            if (object.optInt("result") == 1) {
                String dataJson = object.optString("data");
                Gson gson = GsonProvider.getGson();
                data = gson.fromJson(dataJson, TeacherListData.class);
                data.setResult(1);
            } else {
                data.setResult(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Removes only the first entry for the group; handleForHelp and sendForHelp keep at most one
     * entry per group, so that is enough.
     */
    private void removeHelpMessage(String groupId) {
        if (helpMessages != null && !helpMessages.isEmpty()) {
            for (int i = 0; i < helpMessages.size(); i++) {
                if (TextUtils.equals(groupId, helpMessages.get(i).getGroupId())) {
                    helpMessages.remove(i);
                    return;
                }
            }
        }
    }

    private void showSpeakRequestDialog(String puid) {
        Activity activity = AppContext.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog dialog = new CustomerDialog(activity);
            // Falls back to the raw puid when the contact is unknown.
            ContactPersonInfo info = ContactManager.getInstance(context).getPersonInfo(puid);
            dialog.setMessage((info != null ? info.getShowName() : puid)
                    .concat(context.getString(R.string.course_online_teacher_open_voice_tip)));
            dialog.setPositiveButton(R.string.validate_listview_Accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // force=true skips the mute-all permission check, since a manager asked for
                    // it.
                    muteLocalAudio(false, true);
                }
            });
            dialog.setNegativeButton(R.string.validate_listview_Refuse, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            dialog.show();
        }
    }

    private void showVideoRequestDialog(String puid) {
        Activity activity = AppContext.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog dialog = new CustomerDialog(activity);
            ContactPersonInfo info = ContactManager.getInstance(context).getPersonInfo(puid);
            dialog.setMessage((info != null ? info.getShowName() : puid)
                    .concat(context.getString(R.string.course_online_teacher_open_video_tip)));
            dialog.setPositiveButton(R.string.validate_listview_Accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    muteLocalVideo(false);
                }
            });
            dialog.setNegativeButton(R.string.validate_listview_Refuse, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            dialog.show();
        }
    }

    /**
     * Dismisses any tip still showing, so a new tip replaces it rather than stacking.
     */
    private void showTipDialog(String message) {
        Activity activity = AppContext.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog dialog = tipDialog;
            if (dialog != null && dialog.isShowing()) {
                tipDialog.dismiss();
                tipDialog = null;
            }
            tipDialog = new CustomerDialog(activity);
            tipDialog.setMessage(message);
            tipDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            tipDialog.show();
        }
    }

    public void setCourseTag(String courseTag) {
        remoteTag = courseTag;
    }

    public void setPlaybackUrl(String playbackUrl) {
        this.playbackUrl = playbackUrl;
    }

    public void setStickShareInterval(int seconds) {
        stickShareIntervalSec = seconds;
    }

    /**
     * First help entry for the group id, or null.
     */
    private HelpMessage findHelpMessage(String groupId) {
        if (helpMessages != null && !helpMessages.isEmpty()) {
            for (HelpMessage message : helpMessages) {
                if (TextUtils.equals(groupId, message.getGroupId())) {
                    return message;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Sends to the current text channel, which is the group's channel while in a group.
     */
    public void sendRtmMessage(String msg) {
        sendChannelMessage(msg, rtmChannel);
    }

    /**
     * Sends to the control channel, which reaches the whole session whatever group each member is
     * in.
     */
    public void sendRtmGroupMessage(String msg) {
        sendChannelMessage(msg, groupChannel);
    }

    /**
     * Confirms removal of a member. The checkbox decides whether the member also leaves the class
     * chat (1) or not (0), and kickMember applies it.
     */
    public void showKickMemberDialog(final int uid) {
        Activity activity = AppContext.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog dialog = new CustomerDialog(activity);
            String puid = "" + uid;
            ContactPersonInfo info = ContactManager.getInstance(context).getPersonInfo(puid);
            String name = info != null ? info.getShowName() : puid;
            dialog.setMessage(String.format(context.getString(R.string.course_online_remove_people_tip), name));
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_checkbox_textview, null);
            ((TextView) view.findViewById(R.id.tvTips)).setText(R.string.course_online_kick_member_dialog_tip);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb);
            dialog.setCustomView(view);
            dialog.setPositiveButton(R.string.course_online_remove_class, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    kickMember(uid, checkBox.isChecked() ? 1 : 0);
                }
            });
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }
    }

    /**
     * -1 makes switchGroup look up the user's own group.
     */
    public void joinOwnGroup() {
        switchGroup(-1L);
    }

    /**
     * Builds a shareable web page from the meeting's forward settings; null when no meeting bean
     * or no resource URL exists.
     */
    public AttWebPage getForwardPage() {
        if (meetingBean != null) {
            MeetForward forwardCon = meetingBean.forwardCon;
            if (forwardCon != null && !TextUtils.isEmpty(forwardCon.resUrl)) {
                AttWebPage page = new AttWebPage();
                page.setShowContent(meetingBean.forwardCon.showContent);
                page.setLogo(meetingBean.forwardCon.resLogo);
                page.setUrl(meetingBean.forwardCon.resUrl);
                page.setTitle(meetingBean.forwardCon.resTitle);
                page.setContent(meetingBean.forwardCon.resContent);
                SourceConfig config = new SourceConfig();
                config.setCataid(meetingBean.forwardCon.cataid);
                page.setSourceConfig(config);
                return page;
            }
        }
        return null;
    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * Removes a course assistant on the server. Only a JSON status of true broadcasts setTeacher
     * op 0 and sets the local role to 0; failures are dropped.
     */
    private void removeAssistant(final String puid) {
        ApiClient.withBaseUrl(DomainRouter.BASE_URL).create(LessonApi.class).removeAssistant(courseId, puid).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.isSuccessful()) {
                        JSONObject object = new JSONObject(response.body());
                        boolean status = object.optBoolean("status", false);
                        object.optString("msg");
                        if (status) {
                            sendSetTeacher(puid, 0);
                            UserStatusManager.getInstance().setRoleByPuid(puid, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Asks the peer to turn on video; the result is only logged, and the peer decides in a dialog.
     */
    public void requestUnmuteVideo(final int uid) {
        sendMessageToPeer(uid, "unmuteVideoPeer", new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger2.log("LessonOnlineManager", "unmuteVideoPeer:onSuccess:" + uid);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Logger2.log("LessonOnlineManager", "unmuteVideoPeer:onFailure:" + uid);
            }
        });
    }

    public void requestUnmuteAudio(final int uid) {
        sendMessageToPeer(uid, "unmuteAudioPeer", new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger2.log("LessonOnlineManager", "unmuteAudioPeer:onSuccess:" + uid);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Logger2.log("LessonOnlineManager", "unmuteAudioPeer:onFailure:" + uid);
            }
        });
    }

    /**
     * Sent on the control channel, so every member learns the recording state whatever group they
     * are in.
     */
    public void sendRecordStatus(int status) {
        try {
            JSONObject object = new JSONObject();
            JSONObject inner = new JSONObject();
            inner.put("status", status);
            inner.put("recordUid", AccountManager.getInstance().getAccount().getPuid());
            object.put("recordStatus", inner);
            sendRtmGroupMessage(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void enableBeauty() {
        // Applies the shared beauty options only when the user turned beauty on; joinChannel calls
        // this after each join.
        if (MeetBeautyConfig.beautyEnabled) {
            if (rtcEngine != null) {
                rtcEngine.setBeautyEffectOptions(true, MeetBeautyConfig.beautyOptions);
            }
        }
    }

    /**
     * The host also tells everyone on the control channel that the meeting is over; then this
     * client leaves with endMeeting true.
     */
    public void endMeeting() {
        logDebug("-------endMeeting---------");
        if (TextUtils.equals(UserStatusManager.getHostPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            sendChannelMessage("master_endMeeting", groupChannel);
        }
        leaveChannel(true, -1);
    }

    /**
     * Reads the screen-record permission from the cached chat group, or loads the group and sets
     * it when the load returns an EMGroup.
     */
    public void loadChatGroupInfo(String chatId) {
        GroupInfo groupInfo = GroupManager.getCachedGroup(chatId);
        if (groupInfo != null) {
            screenRecordAllowed = GroupHelper.isAllowed(groupInfo);
        } else {
            GroupManager.loadGroup(chatId, false, new AsyncCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result == null) {
                        return;
                    }
                    if (result instanceof EMGroup) {
                        screenRecordAllowed = GroupHelper.isAllowed((EMGroup) result);
                    }
                }
            });
        }
    }

    /**
     * Applies a peer's userDevStatus: videoStatus 1 clears status 1, audioStatus 1 clears status
     * 2, other values set them, and call op 1 sets status 8. addByUid creates the entry for
     * unknown peers, and the UI refresh is batched over 1000 ms.
     */
    private void updateStatus(String msg, String uid) {
        logDebug("------updateStatus--------msg===" + msg + "-----sid====" + uid);
        try {
            JSONObject jsonObject = new JSONObject(msg).getJSONObject("userDevStatus");
            int videoStatus = jsonObject.optInt("videoStatus");
            int audioStatus = jsonObject.optInt("audioStatus");
            JSONObject callStatus = jsonObject.optJSONObject("userCallStatus");
            int op = 0;
            if (callStatus != null) {
                op = callStatus.optInt("op", 0);
            }
            int parseInt = Integer.parseInt(uid);
            UserStatusData data = UserStatusManager.getInstance().addByUid(parseInt);
            if (data != null) {
                if (audioStatus == 1) {
                    data.removeStatus(2);
                } else {
                    data.appendStatus(2);
                }
                if (videoStatus == 1) {
                    data.removeStatus(1);
                } else {
                    data.appendStatus(1);
                }
                if (op == 1) {
                    data.appendStatus(8);
                } else {
                    data.removeStatus(8);
                }
            }
            UserStatusManager.getInstance().scheduleNotify(1000L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main looper. A focused share stream marks the recording, clears focus and ends
     * the share on whichever side owns it. Any other known uid is simply removed.
     */
    private void doRemoveRemoteUi(final int uid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                logDebug("------doRemoveRemoteUi--------uid===" + uid);
                if (UserStatusManager.isOffsetUid(uid) && UserStatusManager.getInstance().isFocusedUid(uid)) {
                    logDebug("------doRemoveRemoteUi------------00000");
                    sendRecordMarker("" + uid, "0");
                    UserStatusManager.getInstance().clearFocusedUid(uid);
                    if (uid == UserStatusManager.getInstance().selfRtcUid) {
                        for (LessonOnlineListener listener : listeners) {
                            listener.onScreenShareStopped();
                        }
                        if (isScreenSharing) {
                            stopScreenShare();
                        }
                    } else {
                        for (LessonOnlineListener listener : listeners) {
                            listener.onRemoteScreenShareStopped();
                        }
                    }
                    return;
                }
                if (UserStatusManager.getInstance().findByUid(uid) == null) {
                    return;
                }
                UserStatusManager.getInstance().removeByUid(uid);
                logDebug("------doRemoveRemoteUi--------------------");
                Logger2.log("onlineCourse", "doRemoveRemoteUi====uid" + uid + "---size====" + UserStatusManager.getInstance().getUserStatuses().size());
            }
        });
    }

    /**
     * Encodes this user's state for one peer, the inverse of updateStatus: 1 means on. For example
     * a user with status 2 and no status 1 sends videoStatus 1, audioStatus 0, op 0.
     */
    private void sendUserDevStatus(int uid) {
        try {
            UserStatusData data = UserStatusManager.getInstance().findByUid(UserStatusManager.getInstance().selfUid);
            if (data != null) {
                JSONObject object = new JSONObject();
                int videoStatus = data.containStatus(1) ? 0 : 1;
                int audioStatus = data.containStatus(2) ? 0 : 1;
                int callOp = !data.containStatus(8) ? 0 : 1;
                object.put("videoStatus", videoStatus);
                object.put("audioStatus", audioStatus);
                JSONObject callStatus = new JSONObject();
                callStatus.put("op", callOp);
                callStatus.put("memberPuid", AccountManager.getInstance().getAccount().getPuid());
                object.put("userCallStatus", callStatus);
                JSONObject wrapper = new JSONObject();
                wrapper.put("userDevStatus", object);
                sendMessageToPeer(uid, wrapper.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing any listener also stops call-state tracking, even when others remain registered.
     */
    public void removeListener(LessonOnlineListener listener) {
        listeners.remove(listener);
        if (phoneStateListener != null) {
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
    }

    /**
     * Synchronized so two threads cannot create two instances; the application context is stored,
     * so no activity is held.
     */
    public static synchronized LessonOnlineManager getInstance(Context context) {
        if (instance == null) {
            instance = new LessonOnlineManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Shows the first share stream that arrives: while someone already holds focus the call
     * returns, so a second sharer is not displayed. The recording is marked 1 for the new sharer,
     * and for this user's own share the keep-alive starts.
     */
    private void setupRemoteScreenView(final int uid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                logDebug("------setupRemoteScreenView------------uid===" + uid);
                if (rtcEngine == null) {
                    logDebug("------setupRemoteScreenView------------00000");
                    return;
                }
                if (UserStatusManager.getInstance().getFocusedUser() != null) {
                    logDebug("------setupRemoteScreenView------------1111");
                    return;
                }
                TextureView view = createTextureView(context);
                UserStatusData data = new UserStatusData(uid, view);
                sendRecordMarker("" + uid, "1");
                UserStatusManager.getInstance().setFocusedUser(data);
                UserStatusManager.getInstance().notifyChanged();
                // Render mode 2 is passed as the SDK defines it, the same value used for every
                // canvas in this class.
                rtcEngine.setupRemoteVideo(new VideoCanvas(view, 2, uid));
                logDebug("------setupRemoteScreenView------------");
                if (uid == UserStatusManager.getInstance().selfRtcUid) {
                    for (LessonOnlineListener listener : listeners) {
                        listener.onSelfScreenShareStarted();
                    }
                    startStickShareScreen();
                }
            }
        });
    }

    /**
     * Turning the camera off drops to audience role only when the mic is already off. Turning it
     * on first checks the speaker cap, then becomes a broadcaster. The status and broadcast change
     * only when enableLocalVideo returns 0 or more.
     */
    public void muteLocalVideo(boolean mute) {
        if (rtcEngine == null) {
            return;
        }
        if (mute) {
            UserStatusData data = UserStatusManager.getInstance().getSelfStatus();
            // 音视频都关闭时切换为观众
            if (data != null && data.containStatus(2)) {
                Logger2.log("LessonOnlineManager", "------muteLocalVideo--------result1===" + rtcEngine.setClientRole(2));
                setClientRole(2);
            }
        } else {
            // For example with maxSpeakers 3 and 3 current speakers, the user gets the limit toast
            // and the camera stays off.
            if (currentSpeakers >= maxSpeakers) {
                ToastUtils.show(context, context.getString(R.string.course_online_brocaster_limited_video));
                return;
            }
            Logger2.log("LessonOnlineManager", "------muteLocalVideo--------result2===" + rtcEngine.setClientRole(1));
            setClientRole(1);
        }
        if (rtcEngine.enableLocalVideo(!mute) < 0) {
            ToastUtils.show(context, context.getString(R.string.control_failed));
            return;
        }
        if (mute) {
            UserStatusManager.getInstance().appendStatus(UserStatusManager.getInstance().selfUid, 1);
        } else {
            UserStatusManager.getInstance().removeStatus(UserStatusManager.getInstance().selfUid, 1);
        }
        sendMediaOperate(!mute ? 1 : 0, "video");
    }

    /**
     * Reports the loudest recent level. With no custom URL it goes through MeetingApi; otherwise
     * as GET <url>?meetid=..&meetcode=<channel>&puid=..&level=.., for example level 42 in meeting
     * 7.
     */
    private void strikeVoiceTime(int level) {
        logDebug("------strikeVoiceTime--------leavel===" + level);
        if (AccountManager.getInstance().getAccount() == null) {
            return;
        }
        if (TextUtils.isEmpty(voiceTimeUrl)) {
            MeetingApi.strikeVoiceTime(channelName, meetId, level);
            return;
        }
        UrlRequest.get(String.format(voiceTimeUrl + "?" + "meetid=%d" + "&meetcode=%s" + "&puid=%s" + "&level=%d",
                meetId, channelName, AccountManager.getInstance().getAccount().getPuid(), level));
    }

    public List<HelpMessage> getHelpMessages() {
        return helpMessages;
    }

    /**
     * Builds the media engine once the main text channel is joined. It starts in audience role (2)
     * with small video and joins the main channel, then registers this user's view and status.
     * Finally it applies the start-up mute choices, which may raise the role to broadcaster, and
     * starts the ticker and call tracking.
     */
    private void createRtcEngine(Activity activity) {
        logDebug("-------createRtcEngine---------channel====" + channelName + "------rtc_appid====" + rtcAppId);
        // Guest accounts get no media engine; the session is left instead.
        if (AccountManager.getInstance().isGuest()) {
            leaveChannel();
            return;
        }
        if (headsetListener != null) {
            NetUtils.addListener(headsetListener);
        }
        screenCaptureHelper = RtcHelper.getInstance();
        screenCaptureHelper.setListener(screenCaptureListener);
        if (TextUtils.isEmpty(rtcAppId)) {
            // An empty app id throws at once instead of creating an engine that cannot connect.
            throw new RuntimeException("NEED TO use your App ID, get your own ID at https://dashboard.agora.io/");
        }
        try {
            rtcEngine = RtcEngine.create(activity, rtcAppId, rtcEventHandler);
        } catch (Exception e) {
            showInitFailedDialog();
            e.printStackTrace();
            return;
        }
        // The join report (join=1) goes out before the periodic reports begin.
        strikeMeetingTime(1, 0);
        if (meetingTimeIntervalSec > 0) {
            handler.sendEmptyMessageDelayed(meetingTimeWhat, meetingTimeIntervalSec * 1000);
        }
        initRtcLog();
        rtcEngine.setChannelProfile(1);
        rtcEngine.enableAudio();
        rtcEngine.enableVideo();
        // Volume reports every 360 ms with smoothing 3 and voice detection on; these feed
        // onAudioVolumeIndication and the local volume used by the audio tick.
        rtcEngine.enableAudioVolumeIndication(360, 3, true);
        smallVideoConfig = new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_320x180,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
        liveVideoConfig = new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_1280x720,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
        rtcEngine.setVideoEncoderConfiguration(smallVideoConfig);
        rtcEngine.setClientRole(2);
        rtcEngine.setAudioProfile(0, 1);
        joinChannel(rtcToken, channelName, UserStatusManager.getInstance().selfUid);
        EventBus.getDefault().post(new ChannelJoinEvent(channelName));
        TextureView view = createTextureView(context);
        setupLocalVideo(true, view, UserStatusManager.getInstance().selfUid);
        UserStatusData data = UserStatusManager.getInstance().findByUid(UserStatusManager.getInstance().selfUid);
        if (data == null) {
            data = new UserStatusData(UserStatusManager.getInstance().selfUid, view);
        }
        // Type-3 users are marked blocked with role -1 locally as well, matching the userRole
        // message they send.
        if (meetingType == 3) {
            UserStatusManager.getInstance().addBlockedPuid("" + UserStatusManager.getInstance().selfUid);
            data.setRole(-1);
        }
        data.mView = view;
        UserStatusManager.getInstance().addUserStatus(data);
        // For example initialVideoState 0 and initialAudioState 1 mute the camera and then open
        // the mic, ending in broadcaster role.
        muteLocalVideo(initialVideoState == 0);
        muteLocalAudio(initialAudioState == 0, false);
        timer = new TimerHandler();
        timer.start();
        listenPhoneState();
    }

    /**
     * Wraps one member as {"memberInfo":[{uid,uname,name,email,phone}]} for the add-assistant
     * call. A contact with no record gets an entry with only its puid, and errors return null.
     */
    private String buildMemberInfoJson(String puid) {
        try {
            ContactPersonInfo info = ContactManager.getInstance(context).getPersonInfo(puid);
            if (info == null) {
                info = new ContactPersonInfo();
                info.setPuid(puid);
            }
            JSONArray array = new JSONArray();
            JSONObject object = toMemberJson(info);
            if (object != null) {
                array.put(object);
            }
            JSONObject wrapper = new JSONObject();
            wrapper.put("memberInfo", array);
            return wrapper.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setMaxSpeakers(int max) {
        maxSpeakers = max;
    }

    /**
     * On the main looper: a user who already has a view only has status 1 cleared (when set).
     * Otherwise the entry is created when missing, a new texture view is attached, and remote
     * video is routed to it.
     */
    private void addRemoteVideo(final int uid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                logDebug("------addRemoteVideo------------uid====" + uid);
                UserStatusData data = UserStatusManager.getInstance().findByUid(uid);
                if (data != null && data.mView != null) {
                    if (!data.containStatus(1)) {
                        return;
                    }
                    data.removeStatus(1);
                    UserStatusManager.getInstance().notifyChanged();
                    return;
                }
                if (rtcEngine == null) {
                    return;
                }
                if (data == null) {
                    data = new UserStatusData();
                    data.setUid(uid);
                    UserStatusManager.getInstance().addUserStatus(data);
                    data.removeStatus(1);
                }
                TextureView view = data.mView = createTextureView(context);
                rtcEngine.setupRemoteVideo(new VideoCanvas(view, 2, uid));
                logDebug("------addRemoteVideo------------");
            }
        });
    }

    /**
     * Asks the server to stop the known recording; only a result of 1 runs onRecordStopped. It
     * does nothing without recording data.
     */
    public void stopRecord() {
        if (meetRecordData != null && meetRecordData.mRecordData != null) {
            RecordData recordData = meetRecordData.mRecordData;
            MeetRecordApi.getInstance().stopRecord(AccountManager.getInstance().getAccount().getPuid(), uuid, meetRecordData.idStr, recordData.resourceId, recordData.sid)
                    .observeForever(new Observer<ApiResult<TData<String>>>() {
                        @Override
                        public void onChanged(@Nullable ApiResult<TData<String>> apiResult) {
                            if (apiResult.isSuccess()) {
                                TData<String> tData = apiResult.data;
                                if (tData != null && tData.getResult() == 1) {
                                    onRecordStopped();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Custom report endpoints; an empty value sends that report through MeetingApi instead.
     */
    public void setStrikeUrls(String meetingTimeUrl, String voiceTimeUrl, String shareScreenUrl, String cacheUrl) {
        this.meetingTimeUrl = meetingTimeUrl;
        this.voiceTimeUrl = voiceTimeUrl;
        this.shareScreenUrl = shareScreenUrl;
        this.cacheUrl = cacheUrl;
    }

    /**
     * Reports this user's screen share with isEnd 0 (still sharing) or 1 (ended), through
     * MeetingApi or GET <shareScreenUrl>?shareUid=..&uuid=..&isEnd=... A result of 0 shows the
     * server's error text, and nothing is sent without an account or uuid.
     */
    private void stickShareScreen(int isEnd) {
        logDebug("------stickShareScreen--------isEnd===" + isEnd);
        if (AccountManager.getInstance().getAccount() != null && !TextUtils.isEmpty(uuid)) {
            if (TextUtils.isEmpty(shareScreenUrl)) {
                MeetingApi.stickShareScreen("" + UserStatusManager.getInstance().selfRtcUid, uuid, isEnd, new Observer<ApiResult<TData<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TData<ContactPersonInfo>> apiResult) {
                        if (apiResult.isSuccess()) {
                            if (AccountManager.getInstance().getAccount() == null) {
                                return;
                            }
                            TData<ContactPersonInfo> tData = apiResult.data;
                            if (tData != null && tData.getResult() == 0) {
                                String errorMsg = tData.getErrorMsg();
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    ToastUtils.show(context, errorMsg);
                                }
                            }
                        }
                    }
                });
                return;
            }
            UrlRequest.get(String.format(shareScreenUrl + "?" + "shareUid=%s" + "&uuid=%s" + "&isEnd=%d",
                    "" + UserStatusManager.getInstance().selfRtcUid, uuid, isEnd))
                    .observeForever(new Observer<TData<String>>() {
                        @Override
                        public void onChanged(@Nullable TData<String> data) {
                            if (AccountManager.getInstance().getAccount() == null) {
                                return;
                            }
                            if (data != null && data.getResult() == 0) {
                                String errorMsg = data.getErrorMsg();
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    ToastUtils.show(context, errorMsg);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Loads the course's teachers, marks them as speakers, and, when the meeting auto-records and
     * nothing records yet, offers this user the start-recording dialog.
     */
    private void fetchCourseTeachers(String courseId) {
        ApiClient.withBaseUrl("https://meet.example/").create(CourseTeacherApi.class).getCourseTeachers(courseId)
                .observeForever(new Observer<ApiResult<TData<CourseTeacherData>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TData<CourseTeacherData>> apiResult) {
                        if (!apiResult.isLoading()) {
                            if (apiResult.isSuccess()) {
                                TData<CourseTeacherData> tData = apiResult.data;
                                if (tData != null && tData.getResult() == 1 && tData.getData() != null && tData.getData().count > 0) {
                                    handleCourseTeachers(tData);
                                    if (meetingBean != null && meetingBean.meetAuth != null
                                            && meetingBean.meetAuth.autoRecord == 1 && !isRecording) {
                                        promptStartRecord();
                                    }
                                }
                            } else {
                                apiResult.isError();
                            }
                        }
                    }
                });
    }

    //数据打点
    private void strikeMeetingTime(int join, int out) {
        logDebug("------strikeMeetingTime--------join===" + join + "------out====" + out);
        if (AccountManager.getInstance().getAccount() == null) {
            return;
        }
        if (TextUtils.isEmpty(meetingTimeUrl)) {
            MeetingApi.strikeMeetingTime(channelName, meetId, UserStatusManager.getHostPuid(), join, out);
            return;
        }
        UrlRequest.get(String.format(meetingTimeUrl + "?" + "puid=%s" + "&meetcode=%s" + "&meetid=%s" + "&createid=%s" + "&join=%d" + "&out=%d",
                AccountManager.getInstance().getAccount().getPuid(), channelName, meetId, UserStatusManager.getHostPuid(), join, out));
    }

    /**
     * chatId and mainChatId both take the class chat, so backToMainChannel can restore it after
     * group chats replace chatId.
     */
    public void setCourseInfo(String meetingName, String meetTitle, String classId, String chatId, String extraParam,
                              int meetingTimeIntervalSec, int voiceTimeIntervalSec, int meetId) {
        this.meetingName = meetingName;
        this.meetTitle = meetTitle;
        mainChatId = chatId;
        this.chatId = chatId;
        this.extraParam = extraParam;
        this.classId = classId;
        this.meetingTimeIntervalSec = meetingTimeIntervalSec;
        this.voiceTimeIntervalSec = voiceTimeIntervalSec;
        this.meetId = meetId;
    }

    /**
     * Broadcasts {"mediaOperate":{"op":..,"type":"audio"|"video"}} with op 1 for on; receivers'
     * handleMediaOperate sets the muted status on op 0.
     */
    private void sendMediaOperate(int op, String type) {
        try {
            JSONObject object = new JSONObject();
            object.put("op", op);
            object.put("type", type);
            JSONObject wrapper = new JSONObject();
            wrapper.put("mediaOperate", object);
            sendRtmMessage(wrapper.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public LiveData<LessonGroupData> getLessonGroupLiveData() {
        return lessonGroupLiveData;
    }

    /**
     * Joins a group's media channel through a separate RtcChannel with default options, after
     * switchGroup has left the engine's own channel.
     */
    private void joinGroupRtcChannel(String token, String channelId, int uid) {
        rtcChannel = rtcEngine.createRtcChannel(channelId);
        rtcChannel.joinChannel(token, null, uid, new ChannelMediaOptions());
        for (LessonOnlineListener listener : listeners) {
            listener.onGroupStateChanged();
        }
    }

    public void setMeetingBean(MeetingBean meetingBean) {
        this.meetingBean = meetingBean;
    }

    public void setSpeakerVolume(float volume) {
        speakerVolume = volume;
    }

    public void addListener(LessonOnlineListener listener) {
        listeners.add(listener);
    }

    /**
     * Stores the connection and session settings that initRtm and createRtcEngine read; they must
     * be set before initRtm.
     */
    public void setRtcParams(String rtcAppId, String rtcToken, String rtmToken, String screenToken, String channelName,
                             String courseId, String uuid, int initialAudioState, int initialVideoState, String classId,
                             int meetingDelayMs, int msgDelayMs, int meetingType) {
        this.rtcAppId = rtcAppId;
        this.rtcToken = rtcToken;
        this.rtmToken = rtmToken;
        this.channelName = channelName;
        this.courseId = courseId;
        this.uuid = uuid;
        this.screenToken = screenToken;
        this.initialAudioState = initialAudioState;
        this.initialVideoState = initialVideoState;
        this.classId = classId;
        this.meetingDelayMs = meetingDelayMs;
        this.msgDelayMs = msgDelayMs;
        this.meetingType = meetingType;
    }

    /**
     * Group token for a group id; null when no layout or no match.
     */
    public TokenInfo findTokenByGroupId(long groupId) {
        LessonGroupData groupData = lessonGroupData;
        if (groupData != null) {
            ArrayList<TokenInfo> tokenInfos = groupData.getTokenInfos();
            if (tokenInfos != null && !tokenInfos.isEmpty()) {
                for (TokenInfo info : tokenInfos) {
                    if (info.getGroupid() == groupId) {
                        return info;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Matches a group by its id in string form.
     */
    public LessonGroup findGroup(String groupId) {
        LessonGroupData groupData = lessonGroupData;
        if (groupData != null) {
            ArrayList<LessonGroup> groups = groupData.getGroups();
            if (groups != null && !groups.isEmpty()) {
                for (LessonGroup group : groups) {
                    if (TextUtils.equals(groupId, "" + group.getGroupId())) {
                        return group;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Confirms muting everyone; it does nothing when the activity is finishing.
     */
    public void showMuteAllDialog(Activity activity) {
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(activity.getString(R.string.course_online_sure_to_mute_all));
        dialog.setPositiveButton(R.string.course_online_mute_all_voice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                muteAllAudio();
            }
        }).setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    public void listenPhoneState() {
        // Starts call-state tracking; createRtcEngine calls this last, and removeListener stops
        // it.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void muteRemoteVideo(int uid, boolean mute) {
        logDebug("------muteRemoteVideo--------uid===" + uid + "----mute===" + mute);
        Logger2.log("LessonOnlineManager", "------muteRemoteVideo--------uid===" + uid + "----mute===" + mute);
        // Share streams and this user's own uid are never muted here, since only remote camera
        // streams are handled.
        if (rtcEngine != null && !UserStatusManager.isOffsetUid(uid)) {
            if (UserStatusManager.getInstance().selfUid == uid) {
                return;
            }
            Logger2.log("LessonOnlineManager", "------muteRemoteVideo--------result===" + rtcEngine.muteRemoteVideoStream(uid, mute));
        }
    }

    /**
     * Marks the peer's camera off locally right away so the UI updates before the peer reacts,
     * then sends the request.
     */
    public void requestMuteVideo(int uid) {
        UserStatusData data = UserStatusManager.getInstance().findByUid(uid);
        if (data != null && !data.containStatus(1)) {
            UserStatusManager.getInstance().appendStatus(uid, 1);
        }
        sendMessageToPeer(uid, "muteVideoPeer");
    }

    public LessonGroup findGroupById(long groupId) {
        LessonGroupData groupData = lessonGroupData;
        if (groupData != null) {
            ArrayList<LessonGroup> groups = groupData.getGroups();
            if (groups != null && !groups.isEmpty()) {
                for (LessonGroup group : groups) {
                    if (group.getGroupId() == groupId) {
                        return group;
                    }
                }
                return null;
            }
        }
        return null;
    }

    public void showOpenVideoDialog(Context context) {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessage(context.getString(R.string.course_online_open_video_tip));
        dialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                muteLocalVideo(false);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    /**
     * Action 1 uses the moved-to-group text and any other value the removed-from-group text.
     * Either way the user joins their own group when the dialog closes, or at once when no
     * activity is on top.
     */
    public void showMoveGroupDialog(String groupName, int action) {
        Activity activity = AppContext.getInstance().getTopActivity();
        if (activity != null) {
            CustomerCountDownDialog dialog = new CustomerCountDownDialog(activity);
            if (action == 1) {
                dialog.setMessage(String.format(activity.getString(R.string.course_online_move_group_tip), groupName));
            } else {
                dialog.setMessage(String.format(activity.getString(R.string.course_online_remove_group_tip), groupName));
            }
            dialog.setCountDownButton(R.string.course_online_join_immediate, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, 3, 1);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    joinOwnGroup();
                }
            });
            dialog.show();
        } else {
            joinOwnGroup();
        }
    }

    /**
     * Marks the peer's mic muted locally right away, then sends the request.
     */
    public void requestMuteAudio(int uid) {
        UserStatusData data = UserStatusManager.getInstance().findByUid(uid);
        if (data != null && !data.containStatus(2)) {
            data.appendStatus(2);
        }
        sendMessageToPeer(uid, "muteAudioPeer");
    }

    /**
     * Sends the leave report. exitClassChat is included only when 0 or more, so leaveChannel()
     * with -1 leaves it out.
     */
    private void reportEndMeeting(int endStatus, int exitClassChat) {
        HashMap<String, String> map = new HashMap<>();
        map.put("puid", AccountManager.getInstance().getAccount().getPuid());
        map.put("uuid", uuid);
        map.put("endStatus", "" + endStatus);
        map.put("classId", classId);
        if (exitClassChat >= 0) {
            map.put("exitClassChat", "" + exitClassChat);
        }
        MeetingApi.endMeeting(map, null);
    }

    /**
     * Unmuting without force is refused when self-unmute is off, mute-all is on and the user's
     * role is 0 or below; for example a student after muteAllAudio sees the limit toast. Muting
     * drops to audience when the camera is already off; unmuting checks the speaker cap and
     * becomes a broadcaster. The change applies only when the engine call returns 0 or more.
     */
    public void muteLocalAudio(boolean mute, boolean force) {
        if (rtcEngine == null) {
            return;
        }
        if (!force && !mute && MeetPermissionConfig.allowUnmuteSelf == 0 && MeetPermissionConfig.allAudioMuted == 1
                && UserStatusManager.resolveRole(AccountManager.getInstance().getAccount().getPuid()) <= 0) {
            ToastUtils.show(context, context.getString(R.string.course_online_teacher_limited_voice));
            return;
        }
        if (mute) {
            UserStatusData data = UserStatusManager.getInstance().getSelfStatus();
            // 音视频都关闭时切换为观众
            if (data != null && data.containStatus(1)) {
                Logger2.log("LessonOnlineManager", "------muteLocalAudioStream--------result2===" + rtcEngine.setClientRole(2));
                setClientRole(2);
            }
        } else {
            if (currentSpeakers >= maxSpeakers) {
                ToastUtils.show(context, context.getString(R.string.course_online_brocaster_limited_voice));
                return;
            }
            Logger2.log("LessonOnlineManager", "------muteLocalAudioStream--------result2===" + rtcEngine.setClientRole(1));
            setClientRole(1);
        }
        if (rtcEngine.muteLocalAudioStream(mute) < 0) {
            ToastUtils.show(context, context.getString(R.string.control_failed));
            return;
        }
        if (mute) {
            UserStatusManager.getInstance().appendStatus(UserStatusManager.getInstance().selfUid, 2);
            // Muting stops the voice-time reports and clears the gathered volume; unmuting
            // restarts them at once.
            handler.removeMessages(audioTickWhat);
            UserStatusManager.localVolume = 0;
        } else {
            UserStatusManager.getInstance().removeStatus(UserStatusManager.getInstance().selfUid, 2);
            handler.removeMessages(audioTickWhat);
            handler.sendEmptyMessage(audioTickWhat);
        }
        sendMediaOperate(!mute ? 1 : 0, "audio");
    }

    //分组讨论开始/解散
    private void handleGroupDiscuss(JSONObject object) {
        if (meetingType == 3) {
            return;
        }
        int action = object.optInt("action");
        if (action == 1) {
            final long groupActivityId = object.optLong("activityId");
            final String title = object.optString("activityTitle");
            // grouptype arrives as a string; a non-numeric value throws NumberFormatException,
            // which the JSONException handlers here do not catch.
            final int grouptype = Integer.parseInt(object.optString("grouptype"));
            if (grouptype == 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Group setup runs on the main looper with the session's uuid and classId,
                        // and the new activity id comes from the message.
                        setGroupDiscuss(uuid, classId, "" + groupActivityId, groupParam, grouptype, title);
                        observeGroupAssignment(0, -1L, 1);
                    }
                });
            } else if (grouptype == 2) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setGroupDiscuss(uuid, classId, "" + groupActivityId, groupParam, grouptype, title);
                        for (LessonOnlineListener listener : listeners) {
                            listener.onGroupDiscussStarted();
                        }
                    }
                });
            }
        } else if (action == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    resetMeetingState();
                }
            });
        }
    }

    public void disableBeauty() {
        if (rtcEngine != null) {
            rtcEngine.setBeautyEffectOptions(false, MeetBeautyConfig.beautyOptions);
        }
    }

    /**
     * Records a help request from a group. A new group gets an entry; an existing one has the
     * sender's uid appended to its comma list unless already present. For example "12" then uid 34
     * gives "12,34", and a second 34 is ignored.
     */
    private void handleForHelp(String text, int uid) {
        if (!TextUtils.isEmpty(text)) {
            try {
                JSONObject object = new JSONObject(text).optJSONObject("forHelp");
                if (object != null) {
                    String helpActivityId = object.optString("activityId");
                    String groupId = object.optString("groupId");
                    HelpMessage message = findHelpMessage(groupId);
                    if (message == null) {
                        HelpMessage newMessage = new HelpMessage(helpActivityId, groupId, "" + uid);
                        helpMessages.add(newMessage);
                    } else if (!Arrays.asList(message.getPuid().split(",")).contains("" + uid)) {
                        message.setPuid(message.getPuid().concat("," + uid));
                    }
                    for (LessonOnlineListener listener : listeners) {
                        listener.onHelpMessagesChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles a manager's kick. A share uid (above uidOffset) that holds focus only stops the
     * share; anything else leaves the whole session. tipType 1 shows a countdown dialog and 2 a
     * plain one, and both run handleKickResult when closed. Other tip types show nothing and skip
     * handleKickResult.
     */
    private void handleKickMember(String text, String uid) {
        if (!TextUtils.isEmpty(text)) {
            try {
                JSONObject jsonObject = new JSONObject(text).getJSONObject("kickMember");
                if (jsonObject != null) {
                    final int kickType = jsonObject.optInt("kickType");
                    String tip = jsonObject.optString("tip");
                    int memberPuid = jsonObject.optInt("memberPuid");
                    int tipType = jsonObject.optInt("tipType");
                    if (memberPuid > UserStatusManager.uidOffset && UserStatusManager.getInstance().isFocusedUid(memberPuid)) {
                        stopScreenShare();
                    } else {
                        leaveChannel();
                    }
                    if (tipType == 1) {
                        final Activity activity = AppContext.getInstance().getTopActivity();
                        if (activity != null) {
                            CustomerCountDownDialog dialog = new CustomerCountDownDialog(activity);
                            dialog.setMessage(tip);
                            dialog.setCountDownButton(R.string.common_dialog_know, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, 3, 1);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    handleKickResult(kickType, activity);
                                }
                            });
                            dialog.show();
                        } else {
                            handleKickResult(kickType, activity);
                        }
                    } else if (tipType == 2) {
                        final Activity activity = AppContext.getInstance().getTopActivity();
                        if (activity != null) {
                            CustomerDialog dialog = new CustomerDialog(activity);
                            dialog.setMessage(tip);
                            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    handleKickResult(kickType, activity);
                                }
                            });
                            dialog.show();
                        } else {
                            handleKickResult(kickType, activity);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //设置助教结果
    private void handleSetAssistant(JSONObject object) {
        try {
            final int op = object.getInt("op");
            final String memberPuid = object.getString("memberPuid");
            final String operator = object.getString("operator");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UserStatusManager.getInstance().setRoleByPuid(memberPuid, op != 1 ? 0 : 1);
                    if (TextUtils.equals(memberPuid, AccountManager.getInstance().getAccount().getPuid()) && op > 0) {
                        ContactPersonInfo info = ContactManager.getInstance(context).getPersonInfo(operator);
                        String name = info != null ? info.getShowName() : operator;
                        showTipDialog(name + context.getString(R.string.course_online_has_been_set_assistant));
                    }
                    fetchClazzInfo();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the view to the local camera and starts preview, or stops preview when enable is
     * false; view and uid are ignored in that case.
     */
    public void setupLocalVideo(boolean enable, TextureView view, int uid) {
        if (rtcEngine == null) {
            return;
        }
        if (enable) {
            rtcEngine.setupLocalVideo(new VideoCanvas(view, 2, uid));
            rtcEngine.startPreview();
        } else {
            rtcEngine.stopPreview();
        }
    }

    /**
     * Starts a session: creates the signalling client, logs in as selfUid, and joins the main text
     * channel on success. Any failure shows the init-failed dialog, which leaves the session.
     */
    public void initRtm(final Activity activity) {
        try {
            rtmClient = RtmClient.createInstance(activity, rtcAppId, rtmClientListener);
            initRtmLog();
            loginRtm(rtmToken, "" + UserStatusManager.getInstance().selfUid, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            joinMainRtmChannel(activity, channelName);
                        }
                    });
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showInitFailedDialog();
                        }
                    });
                }
            });
            // Registered right after login starts, so background handling is active for the rest
            // of the session.
            AppContext.getInstance().addListener(activityCallback);
        } catch (Exception e) {
            showInitFailedDialog();
            e.printStackTrace();
        }
    }

    /**
     * Marks the recording's timeline, flag 1 for share start and 0 for share end. Only while
     * recording and in the main channel; the answer is ignored.
     */
    private void sendRecordMarker(String uid, String flag) {
        if (meetRecordData != null && meetRecordData.mRecordData != null && currentToken == null) {
            RecordData recordData = meetRecordData.mRecordData;
            MeetRecordApi.getInstance().markRecord(AccountManager.getInstance().getAccount().getPuid(), uuid, meetRecordData.idStr,
                    recordData.resourceId, recordData.sid, uid, flag)
                    .observeForever(new Observer<ApiResult<TData<String>>>() {
                        @Override
                        public void onChanged(@Nullable ApiResult<TData<String>> apiResult) {
                        }
                    });
        }
    }

    /**
     * @param force 为 false 时，自己正在共享屏幕则保留悬浮窗
     */
    public void hideFloatView(boolean force) {
        if (!force) {
            UserStatusData data = UserStatusManager.getInstance().getFocusedUser();
            if (data != null && UserStatusManager.isSelfUid(data.mUid)) {
                return;
            }
        }
        if (floatView != null) {
            if (floatLayoutParams != null) {
                floatX = floatLayoutParams.x;
                floatY = floatLayoutParams.y;
            } else {
                floatX = -1;
                floatY = -1;
            }
            windowManager.removeViewImmediate(floatView);
            floatView = null;
        }
    }

    /**
     * Logs in when a client exists; otherwise the callback fails at once with a null ErrorInfo.
     */
    private void loginRtm(String token, String uid, ResultCallback<Void> callback) {
        if (rtmClient != null) {
            rtmClient.login(token, uid, callback);
        } else if (callback != null) {
            callback.onFailure(null);
        }
    }

    /**
     * Creates and joins a channel and stores it as rtmChannel, replacing the old reference;
     * callers leave the old one first. Without a client the callback fails with a null ErrorInfo.
     */
    private void joinRtmChannel(String channelId, ResultCallback<Void> callback) {
        if (rtmClient != null) {
            rtmChannel = rtmClient.createChannel(channelId, new ChannelEventListener(channelId));
            rtmChannel.join(callback);
        } else if (callback != null) {
            callback.onFailure(null);
        }
    }

    /**
     * The server removes the member first; only a result of 1 sends kickPeer, so the peer leaves
     * only once the removal has taken.
     */
    private void kickMember(final int uid, int exitClassChat) {
        String puid = "" + uid;
        MeetingApi.kickMember(uuid, puid, classId, exitClassChat, new Observer<ApiResult<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TData<String>> apiResult) {
                if (!apiResult.isLoading()) {
                    if (apiResult.isSuccess()) {
                        TData<String> tData = apiResult.data;
                        if (tData != null && tData.getResult() == 1) {
                            sendMessageToPeer(uid, "kickPeer");
                        }
                    } else {
                        apiResult.isError();
                    }
                }
            }
        });
    }

    /**
     * Second step of start-up. On success the engine is created, the control channel joined and
     * members loaded, all on the main looper; failure shows the init-failed dialog.
     */
    private void joinMainRtmChannel(final Activity activity, String channelId) {
        joinRtmChannel(channelId, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        createRtcEngine(activity);
                        joinGroupRtmChannel();
                        refreshChannelMembers();
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showInitFailedDialog();
                    }
                });
            }
        });
    }

    //未插耳机且未开外放时使用距离感应锁屏
    public void updateWakeLock() {
        if (rtcEngine != null && !NetUtils.isHeadsetOn() && !audioManager.isSpeakerphoneOn()) {
            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * Moves the user into a discussion group's channels. -1 means the user's own group; a missing
     * token or the current group returns early. The user leaves the current media and text
     * channels, switches chat to the group, joins its text channel, and only then its media
     * channel.
     */
    public void switchGroup(long groupId) {
        if (rtcEngine == null) {
            return;
        }
        if (groupId < 0L) {
            groupId = getCurrentGroupId();
            if (groupId < 0L) {
                return;
            }
        }
        final TokenInfo info = findTokenByGroupId(groupId);
        if (info == null) {
            return;
        }
        // Already in that group, so nothing is torn down or rejoined.
        if (info.equals(currentToken)) {
            return;
        }
        if (rtcChannel != null) {
            rtcChannel.leaveChannel();
            rtcChannel.destroy();
            rtcChannel = null;
        }
        rtcEngine.leaveChannel();
        setupLocalVideo(false, null, 0);
        if (isScreenSharing && screenCaptureHelper != null) {
            stopScreenShare();
        }
        for (LessonOnlineListener listener : listeners) {
            listener.onScreenShareStopped();
            listener.onGroupStateChanged();
        }
        UserStatusManager.getInstance().setFocusedUser(null);
        leaveRtmChannel();
        currentToken = info;
        chatId = info.getChatId();
        loadChatGroupInfo(chatId);
        EventBus.getDefault().post(new MeetingMsgEvent(chatId));
        joinRtmChannel(info.getChannelId(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshChannelMembers();
                        joinGroupRtcChannel(info.getGrouptokens().getRtc_token(), info.getChannelId(), UserStatusManager.getInstance().selfUid);
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showInitFailedDialog();
                    }
                });
            }
        });
    }

    /**
     * Texture views come from the engine's factory, so they can be bound to a VideoCanvas.
     */
    public static TextureView createTextureView(Context context) {
        return RtcEngine.CreateTextureView(context);
    }

    /**
     * Group token for a channel id; used to map member counts back to groups.
     */
    public TokenInfo findTokenByChannelId(String channelId) {
        LessonGroupData groupData = lessonGroupData;
        if (groupData != null) {
            ArrayList<TokenInfo> tokenInfos = groupData.getTokenInfos();
            if (tokenInfos != null && !tokenInfos.isEmpty()) {
                for (TokenInfo info : tokenInfos) {
                    if (TextUtils.equals(channelId, info.getChannelId())) {
                        return info;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Sends text with offline messaging on and history off; a null channel drops the message
     * without error.
     */
    public void sendChannelMessage(String msg, RtmChannel channel) {
        if (channel != null) {
            SendMessageOptions options = new SendMessageOptions();
            options.enableOfflineMessaging = true;
            options.enableHistoricalMessaging = false;
            RtmTextMessage message = new RtmTextMessage();
            message.setText(msg);
            Logger2.log("LessonOnlineManager", "-----sendMessage------msg====" + msg);
            channel.sendMessage(message, options, null);
        }
    }

    /**
     * Confirms closing another user's share. At click time it checks that the uid still holds
     * focus, then sends a kick of type 1 so only the share stops.
     */
    public void showCloseScreenShareDialog(final int uid) {
        Activity activity = AppContext.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog dialog = closeShareDialog;
            if (dialog != null && dialog.isShowing()) {
                closeShareDialog.dismiss();
                closeShareDialog = null;
            }
            closeShareDialog = new CustomerDialog(activity);
            closeShareDialog.setMessage(context.getString(R.string.course_online_close_screen_share_tip));
            closeShareDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (UserStatusManager.getInstance().isFocusedUid(uid)) {
                        sendKickMember(uid, 1, context.getString(R.string.course_online_close_screen_share_dialog_tip), 1);
                    }
                }
            });
            closeShareDialog.setNegativeButton(R.string.cancel, null);
            closeShareDialog.show();
        }
    }

    /**
     * memberPuid keeps the share uid so the receiver can tell a share from a person (above
     * uidOffset), while delivery goes to the real uid. For example with offset N, share uid N+42
     * is sent to 42 with memberPuid N+42.
     */
    private void sendKickMember(int uid, int kickType, String tip, int tipType) {
        int offset = UserStatusManager.uidOffset;
        // 屏幕共享的 uid 需换算回真实 uid 再发送
        int targetUid = uid > offset ? uid - offset : uid;
        try {
            JSONObject object = new JSONObject();
            object.put("kickType", kickType);
            object.put("memberPuid", uid);
            object.put("tipType", tipType);
            object.put("tip", tip);
            JSONObject wrapper = new JSONObject();
            wrapper.put("kickMember", object);
            sendMessageToPeer(targetUid, wrapper.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts {"setTeacher":{op,memberPuid,operator}} on the main channel; receivers apply it
     * in handleSetAssistant.
     */
    public void sendSetTeacher(String puid, int op) {
        try {
            JSONObject object = new JSONObject();
            object.put("op", op);
            object.put("memberPuid", puid);
            object.put("operator", AccountManager.getInstance().getAccount().getPuid());
            JSONObject wrapper = new JSONObject();
            wrapper.put("setTeacher", object);
            sendRtmMessage(wrapper.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends with a callback that only logs the result.
     */
    public void sendMessageToPeer(int uid, String msg) {
        sendMessageToPeer(uid, msg, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger2.log("LessonOnlineManager", "sendMessageToPeer:onSuccess");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Logger2.log("LessonOnlineManager", "sendMessageToPeer:onFailure");
            }
        });
    }

    /**
     * Sends text to one uid with offline messaging on; without a client the message is dropped and
     * the callback is never called.
     */
    public void sendMessageToPeer(int uid, String msg, ResultCallback<Void> callback) {
        if (rtmClient != null) {
            Logger2.log("LessonOnlineManager", "-----sendMessageToPeer------uid===" + uid + "------msg====" + msg);
            SendMessageOptions options = new SendMessageOptions();
            options.enableOfflineMessaging = true;
            options.enableHistoricalMessaging = false;
            RtmTextMessage message = new RtmTextMessage();
            message.setText(msg);
            rtmClient.sendMessageToPeer("" + uid, message, options, callback);
        }
    }

    /**
     * An empty token is passed as null. rtcEngine must exist, and beauty settings are applied
     * again after each join.
     */
    public void joinChannel(String token, String channel, int uid) {
        String accessToken = TextUtils.equals(token, "") ? null : token;
        rtcEngine.joinChannel(accessToken, channel, "OpenVCall", uid);
        enableBeauty();
    }

    /**
     * Ends the session on this device. Timers, help requests, the float view and the share
     * keep-alive stop first, and the out report is sent. Without an engine only signalling is
     * released. Otherwise the end report goes to the server (stopping the recording when ending or
     * alone), the channels are left, listeners cleared, fields reset, and the engine and
     * signalling released.
     */
    public void leaveChannel(boolean endMeeting, int exitClassChat) {
        logDebug("-------leaveChannel---------channel====" + channelName);
        Logger2.log("APPPPPPPPP", "------leaveChannel-------");
        handler.removeMessages(recordCheckWhat);
        handler.removeMessages(meetingTimeWhat);
        handler.removeMessages(audioTickWhat);
        handler.removeMessages(groupCountWhat);
        helpMessages.clear();
        hideFloatView(true);
        stopStickShareScreen();
        strikeMeetingTime(0, 1);
        meetingDelayMs = 500;
        msgDelayMs = 500;
        meetingType = 0;
        playbackUrl = "";
        remoteTag = "";
        // Permission flags set by the host go back to defaults before the next session.
        MeetPermissionConfig.reset();
        if (rtcEngine == null) {
            releaseRtmResources();
            return;
        }
        isLeaving = false;
        if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        if (headsetListener != null) {
            NetUtils.removeListener(headsetListener);
        }
        CommonNotificationService.stopNotification(context);
        int size = UserStatusManager.getInstance().getUserStatuses().size();
        // Leaving with others still present (more than one status entry) reports endStatus 0 and
        // keeps the recording. Ending, or being alone, stops the recording; endStatus is 0 when
        // ending and -1 when alone.
        if (!endMeeting && size > 1) {
            reportEndMeeting(0, exitClassChat);
        } else {
            reportEndMeeting(endMeeting ? 0 : -1, exitClassChat);
            stopRecord();
        }
        meetRecordData = null;
        isRecording = false;
        retryCount = 0;
        meetingBean = null;
        disableBeauty();
        setClientRole(2);
        floatX = -1;
        floatY = -1;
        if (timer != null) {
            timer.stop();
        }
        if (rtcChannel != null) {
            rtcChannel.leaveChannel();
            rtcChannel.destroy();
            rtcChannel = null;
        }
        rtcEngine.leaveChannel();
        setupLocalVideo(false, null, 0);
        if (isScreenSharing && screenCaptureHelper != null) {
            stopScreenShare();
        }
        // Listeners are cleared before the engine is destroyed, so teardown callbacks reach no UI.
        listeners.clear();
        orientation = 1;
        resetState();
        // The static destroy frees the engine, and the field is nulled so isRtcReady and the null
        // checks see the session as over.
        RtcEngine.destroy();
        rtcEngine = null;
        releaseRtmResources();
        UserStatusManager.getInstance().clearAll();
        initialAudioState = 0;
        initialVideoState = 0;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Waits for the next group layout that differs from the one current now. It stores the layout
     * and, for non-hosts placed in a group, shows the join prompt (action 0) or the moved prompt
     * (action 1), then removes itself. The first delivery, the current value, is skipped by
     * comparing with staleData.
     */
    private void observeGroupAssignment(final int action, final long groupId, final int moveType) {
        final LessonGroupData staleData = getLessonGroupLiveData().getValue();
        getLessonGroupLiveData().observeForever(new Observer<LessonGroupData>() {
            @Override
            public void onChanged(@Nullable LessonGroupData groupData) {
                if (groupData == staleData) {
                    return;
                }
                lessonGroupData = groupData;
                if (!TextUtils.equals(UserStatusManager.getHostPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                    long myGroupId = getCurrentGroupId();
                    if (myGroupId >= 0L) {
                        if (action == 0) {
                            showJoinGroupDialog();
                        } else if (action == 1) {
                            LessonGroup group = findGroupById(groupId);
                            showMoveGroupDialog(group == null ? "" : group.getGroupName(), moveType);
                        }
                    }
                }
                getLessonGroupLiveData().removeObserver(this);
            }
        });
    }

    /**
     * Updates a member's call status 8 from their broadcast; status is touched only when it would
     * change.
     */
    private void handleUserCallStatus(JSONObject object) {
        try {
            int op = object.getInt("op");
            String memberPuid = object.getString("memberPuid");
            UserStatusData data = UserStatusManager.getInstance().findByUid(Integer.parseInt(memberPuid));
            if (data != null) {
                if (op == 0 && data.containStatus(8)) {
                    data.removeStatus(8);
                } else if (op == 1 && !data.containStatus(8)) {
                    data.appendStatus(8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a member's mic (status 2) or camera (status 1) as muted when op is 0 and clears it
     * otherwise; unknown types are ignored.
     */
    private void handleMediaOperate(int uid, JSONObject object) {
        try {
            logDebug("-----onMediaOperateMsg-----uid====" + uid + "------json===" + object.toString());
            int op = object.getInt("op");
            String type = object.getString("type");
            if (TextUtils.equals(type, "audio")) {
                if (op == 0) {
                    UserStatusManager.getInstance().appendStatus(uid, 2);
                } else {
                    UserStatusManager.getInstance().removeStatus(uid, 2);
                }
            } else if (TextUtils.equals(type, "video")) {
                if (op == 0) {
                    UserStatusManager.getInstance().appendStatus(uid, 1);
                } else {
                    UserStatusManager.getInstance().removeStatus(uid, 1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a move locally. The member's group and name follow the target, and the target count
     * goes up by one. The source count goes down only while above 1, so it never drops below 1
     * here.
     */
    private void moveGroupMember(String action, String actId, long groupId, long targetGroupId, String puid) {
        if (lessonGroupData != null && TextUtils.equals(action, "1")) {
            LessonGroupMember member = findGroupMember(puid);
            if (member != null) {
                LessonGroup group = findGroupById(groupId);
                LessonGroup targetGroup = findGroupById(targetGroupId);
                if (targetGroup != null) {
                    member.setGroupId(targetGroupId);
                    member.setTaskGroupName(targetGroup.getGroupName());
                    targetGroup.setStuNum(targetGroup.getStuNum() + 1);
                }
                if (group != null && group.getStuNum() > 1) {
                    group.setStuNum(group.getStuNum() - 1);
                }
            }
        }
    }

    /**
     * Reloads the layout, then waits for it to arrive before prompting the user.
     */
    private void refreshGroup(long groupId, int action) {
        requestLessonGroups();
        observeGroupAssignment(1, groupId, action);
    }

    /**
     * kickType 1 only closed a share, so the user returns to the meeting screen when the float
     * button is up; any other type ends the meeting page.
     */
    private void handleKickResult(int kickType, Activity activity) {
        if (kickType != 1) {
            EventBus.getDefault().post(new MeetingEndEvent());
        } else {
            if (floatView != null && floatView.isShown()) {
                if (activity != null && !activity.isFinishing()) {
                    MeetingPageOpener.open(activity);
                } else {
                    MeetingPageOpener.open(AppContext.getInstance().getCurrentActivity());
                }
            }
            hideFloatView();
        }
    }

    /**
     * Builds a centred toast with a custom rounded text view, since the default toast cannot be
     * styled this way; callers must call show.
     */
    public Toast buildToast(Context context, String text) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 100);
        TextView view = new TextView(context);
        view.setText(text);
        view.setBackgroundResource(ResUtils.getResId(context, "drawable", "bg_toast"));
        view.setTextSize(15.0F);
        view.setPadding(DensityUtils.dp2px(context, 16.0F), DensityUtils.dp2px(context, 15.0F), DensityUtils.dp2px(context, 16.0F),
                DensityUtils.dp2px(context, 15.0F));
        view.setTextColor(Color.WHITE);
        view.setMaxWidth(DensityUtils.dp2px(context, 200.0F));
        view.setGravity(Gravity.CENTER);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }

    /**
     * Tells one peer the recording state, for members who join after it started.
     */
    public void sendRecordStatusTo(int status, int uid) {
        try {
            JSONObject object = new JSONObject();
            JSONObject inner = new JSONObject();
            inner.put("status", status);
            inner.put("recordUid", AccountManager.getInstance().getAccount().getPuid());
            object.put("recordStatus", inner);
            sendMessageToPeer(uid, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms stopping the recording; stopRecord does nothing without recording data.
     */
    public void showEndRecordDialog(FragmentActivity activity) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(activity.getString(R.string.course_online_endrecord_tip));
        dialog.setPositiveButton(R.string.course_online_endrecord, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopRecord();
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    /**
     * The refresh flag has no effect; the teachers are always reloaded.
     */
    public void loadCourseTeachers(boolean refresh) {
        fetchCourseTeachers(courseId);
    }

    /**
     * Adds every teacher's user id to the speaker set, then recomputes roles once after all are
     * added.
     */
    private void handleCourseTeachers(TData<CourseTeacherData> tData) {
        if (tData != null) {
            CourseTeacherData teacherData = tData.getData();
            if (teacherData != null) {
                List<CourseTeacher> teachers = teacherData.data;
                if (teachers != null && !teachers.isEmpty()) {
                    for (CourseTeacher teacher : teachers) {
                        TeacherPerson person = teacher.getPerson();
                        if (person != null) {
                            List<TeacherBean> beans = person.getData();
                            if (beans != null && !beans.isEmpty()) {
                                for (TeacherBean bean : beans) {
                                    if (bean != null && !TextUtils.isEmpty(bean.getUserid())) {
                                        UserStatusManager.getSpeakerPuids().add(bean.getUserid());
                                    }
                                }
                            }
                        }
                    }
                    UserStatusManager.getInstance().refreshRoles();
                }
            }
        }
    }

    /**
     * Adds or removes an assistant on the server and, on success, tells the session and updates
     * the local role. It needs a puid and courseId; adding also needs classId.
     */
    public void setAssistant(final String puid, boolean assistant) {
        if (!TextUtils.isEmpty(puid) && !TextUtils.isEmpty(courseId)) {
            if (!assistant) {
                removeAssistant(puid);
            } else {
                if (TextUtils.isEmpty(classId)) {
                    return;
                }
                ApiClient.withBaseUrl(DomainRouter.BASE_URL).create(LessonApi.class).addAssistant(classId, courseId, "3", buildMemberInfoJson(puid)).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            if (response.isSuccessful() && new JSONObject(response.body()).optInt("result") == 1) {
                                sendSetTeacher(puid, 1);
                                UserStatusManager.getInstance().setRoleByPuid(puid, 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
            }
        }
    }

    /**
     * Contact fields for memberInfo; null without a puid.
     */
    private JSONObject toMemberJson(ContactPersonInfo info) {
        if (info != null && !StringUtils.isEmpty(info.getPuid())) {
            try {
                JSONObject object = new JSONObject();
                object.put("uid", info.getPuid());
                object.put("uname", info.getUname());
                object.put("name", info.getName());
                object.put("email", info.getEmail());
                object.put("phone", info.getPhone());
                return object;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Stats of share streams go to the focused user's entry, which the share view reads.
     */
    private void updateVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
        if (rtcEngine == null) {
            return;
        }
        UserStatusData data = UserStatusManager.getInstance().getFocusedUser();
        if (data != null) {
            data.setVideoStats(stats);
        }
    }

    /**
     * Stores the discussion context, then loads the group layout for it.
     */
    public void setGroupDiscuss(String uuid, String classId, String activityId, String groupParam, int groupType, String activityTitle) {
        this.uuid = uuid;
        this.classId = classId;
        this.activityId = activityId;
        this.groupParam = groupParam;
        this.groupType = groupType;
        this.activityTitle = activityTitle;
        requestLessonGroups();
    }

    /**
     * Lists control-channel members only while a layout with members exists; otherwise the
     * callback fails with a null ErrorInfo.
     */
    public void getGroupMembers(ResultCallback<List<RtmChannelMember>> callback) {
        if (groupChannel != null) {
            LessonGroupData groupData = lessonGroupData;
            if (groupData != null) {
                ArrayList<LessonGroupMember> members = groupData.getGroupMembers();
                if (members != null && !members.isEmpty()) {
                    groupChannel.getMembers(callback);
                    return;
                }
                if (callback != null) {
                    callback.onFailure(null);
                }
                return;
            }
        }
        if (callback != null) {
            callback.onFailure(null);
        }
    }

    /**
     * Sends a help request on the control channel and records it locally the same way
     * handleForHelp does for others. Here the puid is appended even if already present.
     */
    public void sendForHelp(String activityId, String groupId) {
        if (groupChannel != null) {
            try {
                JSONObject object = new JSONObject();
                JSONObject inner = new JSONObject();
                inner.put("activityId", activityId);
                inner.put("groupId", groupId);
                object.put("forHelp", inner);
                sendChannelMessage(object.toString(), groupChannel);
                HelpMessage message = findHelpMessage(groupId);
                if (message == null) {
                    HelpMessage newMessage = new HelpMessage(activityId, groupId, AccountManager.getInstance().getAccount().getPuid());
                    helpMessages.add(newMessage);
                } else {
                    message.setPuid(message.getPuid().concat("," + AccountManager.getInstance().getAccount().getPuid()));
                }
                for (LessonOnlineListener listener : listeners) {
                    listener.onHelpMessagesChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one answer to one asking user; action goes as a string to match handleForOperateHelp's
     * string compare.
     */
    public void sendOperateHelp(String activityId, String groupId, int action, String helpPuid) {
        if (groupChannel != null) {
            try {
                JSONObject object = new JSONObject();
                JSONObject inner = new JSONObject();
                inner.put("action", "" + action);
                inner.put("activityId", activityId);
                inner.put("groupId", groupId);
                inner.put("helpPuid", helpPuid);
                object.put("forOperateHelp", inner);
                sendChannelMessage(object.toString(), groupChannel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Answers every user in a help entry by splitting its comma list, for example "12,34" sends
     * two messages.
     */
    public void replyHelp(int action, HelpMessage message) {
        if (groupChannel != null && message != null) {
            String puid = message.getPuid();
            if (!TextUtils.isEmpty(puid)) {
                if (puid.contains(",")) {
                    String[] puids = puid.split(",");
                    if (puids != null && puids.length > 0) {
                        for (String item : puids) {
                            sendOperateHelp(message.getActivityId(), message.getGroupId(), action, item);
                        }
                    }
                } else {
                    sendOperateHelp(message.getActivityId(), message.getGroupId(), action, puid);
                }
            }
        }
    }

    /**
     * The body is empty, so debug strings are built by callers but then dropped.
     */
    public static void logDebug(String msg) {
    }

    /**
     * Callbacks to the meeting UI. They may arrive on SDK threads as well as the main thread,
     * since many are called straight from engine and signalling callbacks.
     */
    public interface LessonOnlineListener {
        void onAudioRouteReady();

        void onScreenShareStopped();

        void onGroupStateReset();

        void onSelfScreenShareStarted();

        void onRecordStateChanged();

        void onHostGroupPresenceChanged();

        void onRemoteScreenShareStopped();

        void onNetWorkQualityChanged(int quality, boolean isSelf);

        //音量更新
        void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

        void onGroupStateChanged();

        void onHelpMessagesChanged();

        void onGroupDiscussStarted();

        //会议计时更新
        void onTimeUpdated(String elapsed);

        void onMemberChanged(int uid);

        void onMemberCountUpdated(int count);

        void onHeadsetAudio();
    }

    /**
     * Listener for one text channel, keeping the channel's name. Control traffic is recognised by
     * the "group" suffix, and member changes from other channels are filtered out.
     */
    public class ChannelEventListener implements RtmChannelListener {
        public String channelName;

        public ChannelEventListener(String channelName) {
            this.channelName = channelName;
        }

        @Override
        public void onMemberCountUpdated(int memberCount) {
            // Control-channel counts are ignored, so listeners see only the current main or group
            // channel's member count.
            if (!TextUtils.isEmpty(channelName) && channelName.endsWith("group")) {
                return;
            }
            logDebug("----onMemberCountUpdated====" + memberCount);
            Logger2.log("onlineCourse", "onMemberCountUpdated====" + memberCount);
            for (LessonOnlineListener listener : listeners) {
                listener.onMemberCountUpdated(memberCount);
            }
        }

        @Override
        public void onMemberJoined(RtmChannelMember rtmChannelMember) {
            logDebug("onMemberJoined====" + rtmChannelMember.getUserId() + "----" + rtmChannelMember.getChannelId());
            Logger2.log("LessonOnlineManager", "onMemberJoined====" + rtmChannelMember.getUserId() + "----" + rtmChannelMember.getChannelId());
            String channelId = rtmChannelMember.getChannelId();
            int uid = Integer.parseInt(rtmChannelMember.getUserId());
            // On the control channel only the host's presence matters; listeners hear of it only
            // when this listener's own channel is that channel.
            if (!TextUtils.isEmpty(channelId) && channelId.endsWith("group")) {
                if (TextUtils.equals(UserStatusManager.getHostPuid(), "" + uid) && TextUtils.equals(rtmChannelMember.getChannelId(), channelName)) {
                    for (LessonOnlineListener listener : listeners) {
                        listener.onHostGroupPresenceChanged();
                    }
                }
                return;
            }
            // The host joining or leaving clears all help requests, and listeners refresh either
            // way.
            if (TextUtils.equals(UserStatusManager.getHostPuid(), "" + uid)) {
                helpMessages.clear();
            }
            for (LessonOnlineListener listener : listeners) {
                listener.onHelpMessagesChanged();
            }
            if (!TextUtils.equals(rtmChannelMember.getChannelId(), channelName)) {
                return;
            }
            // The newcomer gets this user's device state, the blocked role for type 3, and the
            // recording state when a recording is known; share uids are skipped.
            if (!UserStatusManager.isOffsetUid(uid)) {
                sendUserDevStatus(uid);
                if (meetingType == 3) {
                    sendMessageToPeer(uid, buildUserRoleJson());
                }
                if (meetRecordData != null) {
                    sendRecordStatusTo(isRecording ? 1 : 0, uid);
                }
            }
            UserStatusManager.getInstance().addRtmMember(rtmChannelMember);
            UserStatusManager.getInstance().notifyChanged();
        }

        @Override
        public void onMemberLeft(RtmChannelMember rtmChannelMember) {
            logDebug("onMemberLeft====" + rtmChannelMember.getUserId() + "----" + rtmChannelMember.getChannelId());
            Logger2.log("LessonOnlineManager", "onMemberLeft====" + rtmChannelMember.getUserId() + "----" + rtmChannelMember.getChannelId());
            String channelId = rtmChannelMember.getChannelId();
            int uid = Integer.parseInt(rtmChannelMember.getUserId());
            if (!TextUtils.isEmpty(channelId) && channelId.endsWith("group")) {
                if (TextUtils.equals(UserStatusManager.getHostPuid(), "" + uid) && TextUtils.equals(rtmChannelMember.getChannelId(), channelName)) {
                    for (LessonOnlineListener listener : listeners) {
                        listener.onHostGroupPresenceChanged();
                    }
                }
                return;
            }
            if (TextUtils.equals(UserStatusManager.getHostPuid(), "" + uid)) {
                helpMessages.clear();
            }
            for (LessonOnlineListener listener : listeners) {
                listener.onHelpMessagesChanged();
            }
            if (!TextUtils.equals(rtmChannelMember.getChannelId(), channelName)) {
                return;
            }
            UserStatusManager.getInstance().removeByUid(uid);
            UserStatusManager.getInstance().notifyChanged();
        }

        /**
         * Handles channel messages from others. Plain-text commands are checked first (mute-all,
         * end meeting, unmute-all), then JSON payloads by their top-level key. Later substring
         * checks handle the permission switches the host sets.
         */
        @Override
        public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember fromMember) {
            if (fromMember != null && !TextUtils.equals(fromMember.getUserId(), "" + UserStatusManager.getInstance().selfUid) && rtmMessage != null
                    && !TextUtils.isEmpty(rtmMessage.getText())) {
                logDebug("---------onMessageReceived-------uid===" + fromMember.getUserId() + "-------rtmMessage===" + rtmMessage.getText());
                Logger2.log("LessonOnlineManager", "onMessageReceived:" + fromMember.getUserId() + ";" + rtmMessage.getText());
                final String text = rtmMessage.getText();
                final boolean fromManager = TextUtils.equals(UserStatusManager.getHostPuid(), fromMember.getUserId()) || UserStatusManager.resolveRole(fromMember.getUserId()) > 0;
                // Mute-all applies only to users with role 0 or below; teachers keep their mic.
                if (fromManager && TextUtils.equals(text, "muteAudioAll") && UserStatusManager.resolveRoleByUid(UserStatusManager.getInstance().selfUid) <= 0) {
                    //全员静音
                    MeetPermissionConfig.allAudioMuted = 1;
                    EventBus.getDefault().post(new ContactEventListenerEvent());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showVoiceMutedDialog();
                        }
                    });
                    muteLocalAudio(true, false);
                } else if (fromManager && TextUtils.equals(text, "master_endMeeting")) {
                    //会议结束
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showFinishedCountdownDialog();
                        }
                    });
                } else if (TextUtils.equals(text, "unmuteAudioAll")) {
                    //解除全员静音
                    MeetPermissionConfig.allAudioMuted = 0;
                    EventBus.getDefault().post(new ContactEventListenerEvent());
                } else {
                    // The sender id must be numeric; a non-numeric id throws before the JSON
                    // parse.
                    final int uid = Integer.parseInt(fromMember.getUserId());
                    try {
                        JSONObject jo = new JSONObject(text);
                        JSONObject setTeacher = jo.optJSONObject("setTeacher");
                        if (setTeacher != null) {
                            handleSetAssistant(setTeacher);
                        } else {
                            JSONObject mediaOperate = jo.optJSONObject("mediaOperate");
                            if (mediaOperate != null) {
                                handleMediaOperate(uid, mediaOperate);
                            } else {
                                JSONObject groupDiscuss = jo.optJSONObject("groupDiscuss");
                                if (groupDiscuss != null) {
                                    handleGroupDiscuss(groupDiscuss);
                                } else if (jo.optJSONObject("recordStatus") != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleRecordStatus(text);
                                        }
                                    });
                                } else if (jo.optJSONObject("forHelp") != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleForHelp(text, uid);
                                        }
                                    });
                                } else if (jo.optJSONObject("forOperateHelp") != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleForOperateHelp(text);
                                        }
                                    });
                                } else {
                                    JSONObject userCallStatus = jo.optJSONObject("userCallStatus");
                                    if (userCallStatus != null) {
                                        handleUserCallStatus(userCallStatus);
                                    } else if (jo.optJSONObject("userRole") != null) {
                                        UserStatusData data = UserStatusManager.getInstance().findByUid(uid);
                                        UserStatusManager.getInstance().addBlockedPuid("" + uid);
                                        if (data != null) {
                                            data.setRole(-1);
                                        }
                                        UserStatusManager.getInstance().notifyChanged();
                                    } else if (text.contains("setAllowToLeave")) {
                                        MeetPermissionConfig.allowToLeave = jo.optInt("setAllowToLeave", 1);
                                        EventBus.getDefault().post(new SetLeaveButtonEvent());
                                    } else if (text.contains("setAllowExitChat")) {
                                        MeetPermissionConfig.allowExitChat = jo.optInt("setAllowExitChat", 0);
                                    } else if (text.contains("setAllowUnmuteSelf")) {
                                        MeetPermissionConfig.allowUnmuteSelf = jo.optInt("setAllowUnmuteSelf", 1);
                                    } else if (text.contains("setLockMeet")) {
                                        MeetPermissionConfig.lockMeet = jo.optInt("setLockMeet", 0);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> attributeList) {
        }

        @Override
        public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {
        }

        @Override
        public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {
        }
    }

    /**
     * Elapsed-meeting clock; it ticks each second and tells listeners the formatted time. It binds
     * to the looper of the thread that creates it, which is the main looper when createRtcEngine
     * runs from a posted task.
     */
    public class TimerHandler extends Handler {
        public final int tickWhat = 0;
        public DateFormat hourFormat = null;
        public DateFormat minuteFormat = null;
        public int elapsedSeconds = 0;

        public TimerHandler() {
            // Formatting in UTC keeps the time zone offset out of a duration; for example 125 s
            // gives 02:05.
            hourFormat = new SimpleDateFormat("HH:mm:ss");
            hourFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            minuteFormat = new SimpleDateFormat("mm:ss");
            minuteFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        public void start() {
            sendEmptyMessageDelayed(tickWhat, 1000L);
        }

        public void stop() {
            removeMessages(tickWhat);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == tickWhat) {
                elapsedSeconds++;
                String elapsedStr = formatElapsed(elapsedSeconds * 1000);
                for (LessonOnlineListener listener : listeners) {
                    listener.onTimeUpdated(elapsedStr);
                }
                sendEmptyMessageDelayed(tickWhat, 1000L);
                return;
            }
            super.handleMessage(msg);
        }

        /**
         * Uses HH:mm:ss once a full hour has passed, mm:ss before; for example 3725 s gives
         * 01:02:05. At 24 hours the hour field wraps to 00.
         */
        private String formatElapsed(long milliseconds) {
            if (milliseconds / 1000L / 60L / 60L > 0L) {
                return hourFormat.format(milliseconds);
            }
            return minuteFormat.format(milliseconds);
        }
    }

    /**
     * Listeners receive these as ordinals (0, 1, 2), so the order here is part of the contract.
     */
    public enum NetWorkQuality {
        QUALITY_GOOD,
        QUALITY_POOR,
        QUALITY_BAD
    }
}
