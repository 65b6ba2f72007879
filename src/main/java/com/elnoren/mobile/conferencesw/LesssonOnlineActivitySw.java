package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.MeetClass;
import com.elnoren.mobile.conferencesw.bean.MeetExtend;
import com.elnoren.mobile.conferencesw.bean.MeetGroupInfo;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.mobile.conferencesw.view.HelpMessageItemView;
import com.elnoren.mobile.conferencesw.view.HelpMessageView;
import com.elnoren.mobile.conferencesw.view.LessonGroupView;
import com.elnoren.mobile.conferencesw.view.MeetMainView;
import com.elnoren.mobile.conferencesw.view.MeetViewPager;
import com.elnoren.mobile.conferencesw.view.MicStatusView;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.viewpagerindicator.CirclePageIndicator;

import app.common.util.DensityUtils;
import e.g.h.w.PopupHolder;
import contact.sync.ContactManager;
import contacts.loader.ContactLoader;
import app.core.base.ui.BaseActivity;
import e.g.t.d.MessageReceiver;
import e.g.t.d.x.SwipeBackHelper;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import app.core.common.log.Logger2;
import app.core.base.net.ApiResult;
import e.g.t.p.FloatWindowPermission;
import app.core.feature.chat.model.GroupInfo;
import app.core.mobile.chat.event.MeetingMsgEvent;
import app.media.upload.CourseInfoCache;
import app.media.upload.ChatManager;
import app.media.upload.ConversationDao;
import app.core.mobile.chat.ChatConstants;
import app.lesson.onlinestatus.MeetPermissionConfig;
import app.lesson.onlinestatus.UserStatusManager;
import app.core.mobile.meeting.event.MeetingEndEvent;
import app.core.mobile.meeting.event.LeaveGroupEvent;
import e.g.v.e0.m.MemberCountEvent;
import app.core.mobile.meeting.event.SetLeaveButtonEvent;
import e.g.v.e0.p.AttachmentDialog;
import e.g.v.e0.p.MeetPagerAdapter;
import app.core.mobile.conference.api.MeetingApi;
import e.g.v.n1.d0.LeaveMeetingPopup;
import e.g.v.n1.e0.CreateNoteLauncher;
import app.core.mobile.audio.NetUtils;
import e.g.v.v.LanguageUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import app.base.util.ActivityUtils;
import app.base.util.ScreenUtils;
import app.base.util.StringUtils;
import app.common.util.ToastUtils;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the lesson screen, it takes the manager's meeting callbacks
 * (LessonOnlineListener), the pager adapter's data-change callback, page-change events from the
 * indicator, clicks from the group panel, and actions from the host's help-request list.
 */
@NBSInstrumented
public class LesssonOnlineActivitySw extends BaseActivity implements LessonOnlineManager.LessonOnlineListener, MeetPagerAdapter.PagerAdapterListener, ViewPager.OnPageChangeListener, LessonGroupView.GroupClickListener, HelpMessageItemView.HelpMessageListener {
    public static final int MSG_UNUSED_1000 = 1000;
    /**
     * Hides and empties the speaker line; showSpeakers sends it with a 2 second delay when nobody
     * is loud enough, and removes it again as soon as a new name appears.
     */
    public static final int MSG_CLEAR_SPEAKING = 1008;
    /**
     * Triggers autoHideControls; switchFullScreen and onAdapterDataChanged send it 10 seconds
     * after the bars become visible, and both switchFullScreen and autoHideControls cancel pending
     * copies first.
     */
    public static final int MSG_HIDE_CONTROLS = 1009;
    public NBSTraceUnit _nbs_trace;

    public final String TAG = LesssonOnlineActivitySw.class.getSimpleName();

    public final int REQUEST_CODE_1001 = 1001;
    /**
     * Request code for the overlay-permission screen opened by exitToFloatWindow; onActivityResult
     * shows the floating view and finishes once the permission is granted.
     */
    public final int requestCodeOverlay = 1002;
    /**
     * Request code for the member screen; an OK result may carry group-discussion parameters that
     * onActivityResult hands to setGroupDiscuss.
     */
    public final int requestCodeMember = 1003;

    /**
     * Set to this in initViews and then used by the sensor listener, dialogs and permission
     * checks; it stays null until initViews runs.
     */
    public LesssonOnlineActivitySw activity;

    public RelativeLayout rootLayout;
    public RelativeLayout topLayout;
    public RelativeLayout titleLayout;
    public LinearLayout bottomLayout;
    public ImageView orientationView;
    public ImageView helpView;
    public HelpMessageView helpMessageView;
    public ImageView addNoteView;
    public ImageView voiceView;
    public ImageView backView;
    public TextView titleView;
    public TextView rightView;
    public TextView memberTextView;
    public MicStatusView micStatusView;
    public TextView micTextView;
    public RelativeLayout cameraLayout;
    public RelativeLayout videoBottomLayout;
    public TextView videoBottomText;
    public RelativeLayout moreLayout;
    public LinearLayout moreContainer;
    public RelativeLayout closeLayout;
    public RelativeLayout settingLayout;
    public RelativeLayout recordLayout;
    public RelativeLayout screenShareLayout;
    public TextView recordTextView;
    public TextView recordStatusView;

    public TextView videoView;

    public LinearLayout micLayout;

    public TextView speakerListView;

    public TextView unreadView;

    public View loadingView;
    public TextView loadingText;

    public CirclePageIndicator indicator;
    public MeetViewPager viewPager;

    public ImageView fullscreenView;
    public RelativeLayout chatLayout;
    public RelativeLayout memberLayout;

    public TextView screenShareView;
    public RelativeLayout videoLayout;
    public TextView chatView;

    public LessonGroupView groupView;
    public MeetPagerAdapter pagerAdapter;
    /**
     * uuid, classId and courseId start as intent extras and are overwritten by fetchMeetingInfo
     * from the server response and its meetClass block.
     */
    public String uuid;
    public String classId;
    public String courseId;
    public String statPointerUrl;
    public String talkPointerUrl;
    public String sharePointerUrl;
    public String jobUrl;
    public AudioManager audioManager;
    public LessonOnlineManager manager;

    public LeaveMeetingPopup exitDialog;

    public RxPermissions rxPermissions;

    /**
     * Tokens start as intent extras; fetchMeetingInfo replaces all of them when the response has a
     * non-empty tokens JSON, and startMeeting runs only when rtcVideoToken is then non-empty.
     */
    public String rtcVideoToken;
    public String rtcScreenToken;

    public String rtmVideoToken;

    /**
     * True when the screen is reopened from the floating window; it then skips the meeting fetch,
     * the forced switch to speaker and the initial mic label.
     */
    public boolean fromPop = false;
    public String rtcAppId;
    public volatile boolean isStopped = false;

    /**
     * The one list the pager adapter reads; refreshPages clears and refills it in place so the
     * adapter keeps a valid reference, and index 0 is always the focused-user page.
     */
    public ArrayList<PageViewData> pageDataList = new ArrayList<>();

    public boolean isFullScreen = false;
    /**
     * Top and bottom bars, hidden and shown together by the full-screen logic.
     */
    public List<View> hideViews = new ArrayList<>();
    /**
     * Pager index as last selected or auto-jumped; updatePageVideoMute unmutes remote video only
     * on this page.
     */
    public int currentPage;
    public int lastSelectedIndex = -1;
    public int screenState;
    public int statusBarHeight;
    public int titleBarPaddingTop;

    /**
     * audioStatus 1 makes initMicState show volume 0 with the mute label; both status values are
     * also passed on to setRtcParams.
     */
    public int audioStatus;
    public int videoStatus;

    /**
     * Taken from meetClass.clazzMemberRole; value 3 skips the group-discussion setup in
     * fetchMeetingInfo.
     */
    public int meetType;

    /**
     * Time and axes of the last accelerometer reading, used to throttle to one sample per second
     * and to detect a large tilt between samples.
     */
    public long lastSensorTime = 0;
    public float lastSensorX = 0F;
    public float lastSensorY = 0F;
    public SensorManager sensorManager;
    public Sensor accelerometerSensor;

    /**
     * Both limits default to 500 and are replaced first by intent extras and then by the server
     * response before they reach setRtcParams.
     */
    public int compareMemLimit = 500;
    public int compareChosenMemLimit = 500;

    public String extraValue;

    /**
     * True between onResume and onPause; onGroupDiscussStarted opens the group-choice page only
     * while it is set.
     */
    public boolean isResumed = false;
    public TextView timeView;
    /**
     * The self status whose LiveData is currently observed; observeOwnStatus swaps it and detaches
     * the old observers.
     */
    public UserStatusData ownStatus;
    public String channel;

    /**
     * Orders pager users: self first, then higher role first, then the most recent change of
     * status flag 1 first.
     */
    public Comparator<UserStatusData> userComparator = new Comparator<UserStatusData>() {
        @Override
        public int compare(UserStatusData o1, UserStatusData o2) {
            if (o1.getUid() == UserStatusManager.getInstance().selfUid) return -1;
            if (o2.getUid() == UserStatusManager.getInstance().selfUid) return 1;

            // Higher role sorts first: with o1 role 2 and o2 role 0 the result is 0 - 2 = -2, so
            // o1 comes before o2.
            if (o2.getRole() != o1.getRole()) {
                return o2.getRole() - o1.getRole();
            }

            // Change times for status flag 1, the flag that updateVideoState treats as camera off.
            long t1 = o1.getStatusChangeTime(1, false);
            long t2 = o2.getStatusChangeTime(1, false);

            // Arguments swapped so larger (later) times sort first: t1 = 200, t2 = 100 gives -1
            // and o1 goes first.
            return Long.compare(t2, t1);
        }
    };

    /**
     * Created on the thread that builds the activity, the main thread, so its messages and posted
     * runnables can touch views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLEAR_SPEAKING:
                    speakerListView.setText("");
                    speakerListView.setVisibility(View.GONE);
                    break;

                case MSG_HIDE_CONTROLS:
                    autoHideControls();
                    break;
            }
        }
    };
    /**
     * Handles messages sent from the embedded web pages under info id 14720: the bundle's "value"
     * is JSON whose "typeflag" picks either relaying an RTM message or a group-discussion command,
     * and its "info" field is a second JSON string.
     */
    public MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void onReceive(Activity activity, int infoId, Bundle bundle) {
            if (infoId == 14720 && bundle != null) {
                try {
                    String bundleValue = bundle.getString("value");
                    if (StringUtils.isEmpty(bundleValue)) {
                        return;
                    }
                    JSONObject webMsgArr = new JSONObject(bundleValue);
                    String typeFlag = webMsgArr.optString("typeflag");
                    if (StringUtils.isEqual("CXWEB_DATA_AGORARTMSEND_MESSAGE", typeFlag)) {
                        String info = webMsgArr.optString("info");
                        JSONObject obj = new JSONObject(info);
                        // Send type 0, also used when the field is missing, broadcasts to the
                        // channel, 1 sends to one peer, and 2 sends to the group channel; an empty
                        // message is ignored in every case.
                        int agoraRtmSendType = obj.optInt("agoraRtmSendType", 0);
                        String agoraRtmMessage = obj.optString("agoraRtmMessage");
                        String puid = obj.optString("puid");
                        if (agoraRtmSendType == 0) {
                            //全发消息
                            if (!StringUtils.isEmpty(agoraRtmMessage)) {
                                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).sendRtmMessage(agoraRtmMessage);
                            }
                        } else if (agoraRtmSendType == 1) {
                            //单人消息
                            if (!StringUtils.isEmpty(agoraRtmMessage) && !StringUtils.isEmpty(puid)) {
                                // The puid is parsed as an int; a non-numeric value throws here
                                // and is swallowed by the catch at the end.
                                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).sendMessageToPeer(Integer.parseInt(puid), agoraRtmMessage);
                            }
                        } else if (agoraRtmSendType == 2) {
                            if (!StringUtils.isEmpty(agoraRtmMessage)) {
                                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).sendRtmGroupMessage(agoraRtmMessage);
                            }
                        }
                    } else if (StringUtils.isEqual("CXWEB_DATA_AGORARTMGROUP_TALK", typeFlag)) {
                        UserStatusData selfStatusData = UserStatusManager.getInstance().getSelfStatus();
                        // Users with a negative role, who get the other-class tip when opening
                        // chat, ignore group-discussion commands.
                        if (selfStatusData != null && selfStatusData.getRole() < 0) {
                            return;
                        }

                        String info = webMsgArr.optString("info");
                        JSONObject obj = new JSONObject(info);
                        JSONObject groupToPeer = obj.optJSONObject("groupToPeer");
                        if (groupToPeer != null) {
                            int action = groupToPeer.optInt("action");
                            // The group type falls back to 2 when absent; observeGroupDiscussion,
                            // not this path, acts on types 0 and 2.
                            int activityGroupType = groupToPeer.optInt("activityGroupType", 2);
                            String activityTitle = groupToPeer.optString("activityTitle");
                            long activityId = groupToPeer.optLong("activityId");
                            long groupId = groupToPeer.optLong("groupId");
                            long targetGroupId = groupToPeer.optLong("targetGroupId");
                            String name = groupToPeer.optString("name");

                            if (action == 1) {
                                //开始讨论
                                String uuid = LesssonOnlineActivitySw.this.manager.getUuid();
                                String classId = LesssonOnlineActivitySw.this.manager.classId;
                                String meetActivityId = LesssonOnlineActivitySw.this.manager.groupParam;

                                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).setGroupDiscuss(uuid, classId, "" + activityId, "" + meetActivityId, activityGroupType, activityTitle);
                                LesssonOnlineActivitySw.this.observeLessonGroup();
                            } else if (action == 2) {
                                //结束讨论
                                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).backToMainChannel();
                            }
                            // A groupToPeer command ends handling, so groupManagerDiscussToPeer is
                            // read only when groupToPeer is absent.
                            return;
                        }

                        JSONObject groupManagerDiscussToPeer = obj.optJSONObject("groupManagerDiscussToPeer");
                        if (groupManagerDiscussToPeer != null) {
                            int action = groupManagerDiscussToPeer.optInt("action");
                            String activityTitle = groupManagerDiscussToPeer.optString("activityTitle");
                            long activityId = groupManagerDiscussToPeer.optLong("activityId");
                            long groupId = groupManagerDiscussToPeer.optLong("groupId");

                            // A management update only asks the manager to reload the group list;
                            // the observers elsewhere react to the new data.
                            LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).requestLessonGroups();
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Any JSON or number parse failure in either branch ends up here and is only
                    // printed.
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Unlocks the requested orientation when the device is turned hard while sensing is on, which
     * initViews and onResume allow only while a focused user's video is not paused.
     */
    public SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                long currentUpdateTime = System.currentTimeMillis();
                long timeInterval = currentUpdateTime - lastSensorTime;
                // Samples closer than 1000 ms to the previous accepted one are dropped, so
                // SENSOR_DELAY_NORMAL events are thinned to at most one per second.
                if (timeInterval < 1000) return;
                lastSensorTime = currentUpdateTime;
                float x = event.values[0];
                float y = event.values[1];
                String msg = x + "" + y + "---dstY===" + Math.abs(y - lastSensorY) + "----dstX===" + Math.abs(x - lastSensorX);
                // Needs a previous reading with both axes non-zero, so the first sample after
                // start only records values; a jump of more than 8 on either axis counts as a
                // turn, e.g. x 0.5 to 9.5 (dx 9.0) while y goes 9.6 to 0.4.
                if (Math.abs(lastSensorX) > 0 && Math.abs(lastSensorY) > 0 && (Math.abs(y - lastSensorY) > 8 || Math.abs(x - lastSensorX) > 8)) {
                    // Returning to UNSPECIFIED lets the system follow device rotation again after
                    // toggleOrientation locked portrait or landscape.
                    if (LesssonOnlineActivitySw.this.activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                        LesssonOnlineActivitySw.this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }
                lastSensorX = x;
                lastSensorY = y;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * One listener for every control; each branch below belongs to one view id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.groupView:
                    // Only the host can close the group panel by tapping it.
                    if (TextUtils.equals(UserStatusManager.getHostPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                        groupView.setVisibility(View.GONE);
                    }
                    break;
                case R.id.iv_addNote:
                    addNote();
                    break;
                case R.id.iv_back:
                    LesssonOnlineActivitySw.this.onBackPressed();
                    break;
                case R.id.iv_help:
                    // A second help request is not offered while one is still pending in the
                    // manager.
                    if (!LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).hasHelpRequest()) {
                        showCallTeacherDialog();
                    }
                    break;
                case R.id.iv_oritation:
                    LesssonOnlineActivitySw.this.onOrientationClick();
                    break;
                case R.id.iv_voice:
                    // An activated voice button means speakerphone; switchToEarpiece and
                    // switchToSpeaker also swap the icon and the activated flag.
                    if (voiceView.isActivated()) {
                        switchToEarpiece();
                    } else {
                        switchToSpeaker();
                    }
                    break;
                case R.id.rl_camera:
                    if (manager != null) {
                        manager.switchCamera();
                    }
                    break;
                case R.id.rl_chat:
                    // A negative role gets the other-class tip instead of chat, the same rule used
                    // for group commands and member results.
                    UserStatusData selfStatusData = UserStatusManager.getInstance().getSelfStatus();
                    if (selfStatusData != null && selfStatusData.getRole() < 0) {
                        ToastUtils.show(LesssonOnlineActivitySw.this, getString(R.string.course_online_other_class_tip));
                        return;
                    }

                    openChat();
                    break;
                case R.id.rl_close:
                    moreContainer.setVisibility(View.GONE);
                    break;
                case R.id.rl_member:
                    // REORDER_TO_FRONT reuses a running member screen; its result returns through
                    // onActivityResult with requestCodeMember.
                    Intent intent = new Intent(LesssonOnlineActivitySw.this, LessonMemberSwActivity.class);
                    intent.putExtra("currentPage", 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent, requestCodeMember);
                    break;
                case R.id.rl_more:
                    moreContainer.setVisibility(moreContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    break;
                case R.id.rl_record:
                    // If this user's record data exists the tap offers to end it; otherwise an
                    // active recording means another teacher started it and only a toast is shown;
                    // otherwise starting is prompted.
                    if (manager.getMeetRecordData() != null) {
                        manager.showEndRecordDialog((FragmentActivity) LesssonOnlineActivitySw.this);
                    } else {
                        if (manager.isRecordingState()) {
                            manager.buildToast(LesssonOnlineActivitySw.this, "已有其他老师开启的录制").show();
                            return;
                        }
                        manager.promptStartRecord();
                    }
                    break;
                case R.id.rl_screen_share:
                    toggleScreenShare();
                    break;
                case R.id.rl_setting:
                    // The settings page needs the meeting uuid, so nothing opens while the manager
                    // has none.
                    if (!TextUtils.isEmpty(LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getUuid())) {
                        openWeb(String.format("https://k.meeting.example/app/meetSet/index?uuid=%s", LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getUuid()), null);
                    }
                    break;
                case R.id.rl_video:
                // The top-bar and bottom-bar video buttons share one toggle.
                case R.id.rl_video_bottom:
                    toggleVideo();
                    break;
                case R.id.tv_right:
                    // The host gets the end-meeting popup, everyone else the leave confirmation.
                    if (TextUtils.equals(UserStatusManager.getHostPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                        showEndMeetingPopup();
                    } else {
                        showLeaveDialog();
                    }
                    break;
                case R.id.tv_tile:
                    // In group mode 1 the title toggles the group list: a visible list is closed,
                    // otherwise it is shown only when group data has arrived and a fresh list is
                    // requested; outside mode 1 the title opens the attachment dialog.
                    if (groupView.getMode() == 1
                            && groupView.getVisibility() == View.VISIBLE) {
                        groupView.setVisibility(View.GONE);
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_group_down_arrow, 0);
                    } else if (groupView.getMode() == 1
                            && LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getLessonGroupLiveData().getValue() != null) {
                        groupView.refresh();
                        groupView.setVisibility(View.VISIBLE);
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_group_up_arrow, 0);
                        manager.requestLessonGroups();
                    } else {
                        showAttachment();
                    }
                    break;
                case R.id.vg_mic:
                    // The activated flag picks the argument and setMicMuted inverts it for
                    // muteLocalAudio; the label is not changed here but later by updateMicState
                    // from the own-status observer.
                    if (micTextView.isActivated()) {
                        setMicMuted(true);
                    } else {
                        setMicMuted(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Time of the last weak-network toast; self and remote warnings share it, so only one such
     * toast appears per 20 seconds.
     */
    public long lastWeakNetToastTime = 0;

    @Override
    public void attachBaseContext(Context context) {
        // The context is wrapped with the app locale only when LanguageUtils reports a non-empty
        // locale string.
        super.attachBaseContext(StringUtils.isNotEmpty(LanguageUtils.getLocale(context).toString()) ? LanguageUtils.wrapContext(context) : context);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SwipeBackHelper.get(this).setSwipeEnabled(false);
        setContentView(R.layout.activity_lesson_online_sw);
        addMessageReceiver(messageReceiver);
        // Lets the lesson show over the lock screen, wake the screen and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Content is laid out under a transparent status bar; initViews pads the top bar by the
        // status bar height to compensate.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        channel = getIntent().getStringExtra("channel");
        rtcVideoToken = getIntent().getStringExtra("rtc_video_token");
        rtcScreenToken = getIntent().getStringExtra("rtc_screen_token");
        rtmVideoToken = getIntent().getStringExtra("rtm_video_token");
        statPointerUrl = getIntent().getStringExtra("statPointerURL");
        talkPointerUrl = getIntent().getStringExtra("statTalkPointerURL");
        sharePointerUrl = getIntent().getStringExtra("sharePointerURL");
        rtcAppId = getIntent().getStringExtra("rtc_appid");
        courseId = getIntent().getStringExtra("courseid");
        classId = getIntent().getStringExtra("classid");
        uuid = getIntent().getStringExtra("uuid");
        fromPop = getIntent().getBooleanExtra("fromPop", false);
        audioStatus = getIntent().getIntExtra("audioStatus", 0);
        videoStatus = getIntent().getIntExtra("videoStatus", 0);
        compareMemLimit = getIntent().getIntExtra("compareMemLimit", 500);
        compareChosenMemLimit = getIntent().getIntExtra("compareChosenMemLimit", 500);
        jobUrl = getIntent().getStringExtra("jobUrl");
        extraValue = getIntent().getStringExtra("");
        // The sensor manager must exist before initViews, whose user-list observer may call
        // registerSensor.
        initSensor();
        initViews();
        checkPermissions();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetLeaveButton(SetLeaveButtonEvent event) {
        updateLeaveButton();
    }

    @Subscribe
    public void onMeetingEnd(MeetingEndEvent event) {
        // Closes the screen when the meeting is ended.
        finish();
    }

    /**
     * After leaving a group the unread badge, bottom bar (role 0 when no self status exists) and
     * floating view are reset.
     */
    @Subscribe
    public void onMeetingLeaveGroup(LeaveGroupEvent event) {
        updateUnreadCount();
        UserStatusData selfStatusData = UserStatusManager.getInstance().getSelfStatus();
        updateBottomBar(selfStatusData == null ? 0 : selfStatusData.getRole());
        LessonOnlineManager.getInstance(this).hideFloatView(true);
    }

    @Subscribe
    public void onMeetingMsgUnread(final MeetingMsgEvent event) {
        // Waits 100 ms before reading the unread count, and only refreshes when the event's chat
        // id is this meeting's chat.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(event.getChatId(), manager.chatId)) {
                    updateUnreadCount();
                }
            }
        }, 100);
    }

    @Override
    public void onOrientationClick() {
        toggleOrientation();
    }

    @Override
    public void onGroupManageClick() {
        openGroupManage();
    }

    @Override
    public void onScreenShareClick() {
        toggleScreenShare();
    }

    @Override
    public void onMicCheckChanged() {
        if (groupView.muteCheckBox.isChecked()) {
            setMicMuted(true);
        } else {
            setMicMuted(false);
        }
    }

    @Override
    public void onGroupViewClosed() {
        // Closing the group panel also recomputes which help control is visible.
        groupView.setVisibility(View.GONE);
        updateHelpView();
    }

    @Override
    public void onGroupActionClick(int type) {
        if (type == 0) {
            openGroupManage();
        } else {
            showAttachment();
        }
    }

    /**
     * One-shot observer: on its first callback it stores the group data in the manager if the
     * manager has none, shows the join-group dialog when the current group id is not negative,
     * dismissing the exit popup first, and then removes itself.
     */
    private void observeLessonGroup() {
        LessonOnlineManager.getInstance(this).getLessonGroupLiveData().observe(this, new Observer<LessonGroupData>() {
            @Override
            public void onChanged(@Nullable LessonGroupData lessonGroupData) {
                if (lessonGroupData != null && LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).lessonGroupData == null) {
                    LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).lessonGroupData = lessonGroupData;
                }

                long myGroupId = LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getCurrentGroupId();
                if (myGroupId >= 0 && myGroupId >= 0) {
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).showJoinGroupDialog();
                }
                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getLessonGroupLiveData().removeObserver(this);
            }
        });
    }

    @Override
    public void onHelpMessagesChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LesssonOnlineActivitySw.this.updateHelpView();
            }
        });
    }

    @Override
    public void onGroupDiscussStarted() {
        if (isResumed) {
            openGroupTalk();
        }
    }

    /**
     * One-shot observer used when a discussion exists at entry: the host gets the group panel,
     * while others with a non-negative group id join their group for type 0, and for type 2 join
     * when the id is above 0 or otherwise open the group-choice page.
     */
    private void observeGroupDiscussion(final int type) {
        LessonOnlineManager.getInstance(this).getLessonGroupLiveData().observe(this, new Observer<LessonGroupData>() {
            @Override
            public void onChanged(@Nullable LessonGroupData lessonGroupData) {
                if (lessonGroupData != null && LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).lessonGroupData == null) {
                    LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).lessonGroupData = lessonGroupData;
                }

                if (TextUtils.equals(UserStatusManager.getHostPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                    groupView.refresh();
                    groupView.setVisibility(View.VISIBLE);
                } else {
                    long myGroupId = LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getCurrentGroupId();
                    if (myGroupId >= 0 && myGroupId >= 0) {
                        if (exitDialog != null && exitDialog.isShowing()) {
                            exitDialog.dismiss();
                        }
                        if (type == 0) {
                            LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).joinOwnGroup();
                        } else if (type == 2) {
                            if (myGroupId > 0) {
                                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).joinOwnGroup();
                            } else {
                                LesssonOnlineActivitySw.this.openGroupTalk();
                            }
                        }
                    }
                }
                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getLessonGroupLiveData().removeObserver(this);
            }
        });
    }

    /**
     * Binds views and listeners, creates the pager adapter over pageDataList, registers with the
     * manager and starts observing the user list; it must run before any method that uses manager
     * or the views.
     */
    private void initViews() {
        activity = this;

        rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        // Keeps the layout's own top padding of the title bar, which updateTitlePadding restores
        // in portrait and removes in landscape; the real status bar height is applied to the top
        // bar instead.
        statusBarHeight = titleLayout.getPaddingTop();
        titleBarPaddingTop = ScreenUtils.getStatusBarHeight(this);
        topLayout.setPadding(0, titleBarPaddingTop, 0, 0);
        updateTitlePadding(Configuration.ORIENTATION_PORTRAIT);

        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        orientationView = (ImageView) findViewById(R.id.iv_oritation);
        helpView = (ImageView) findViewById(R.id.iv_help);
        helpView.setVisibility(View.GONE);
        helpView.setOnClickListener(clickListener);
        helpMessageView = (HelpMessageView) findViewById(R.id.helpView);
        helpMessageView.setListener(this);
        addNoteView = (ImageView) findViewById(R.id.iv_addNote);
        voiceView = (ImageView) findViewById(R.id.iv_voice);
        voiceView.setOnClickListener(clickListener);
        backView = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_tile);
        titleView.setActivated(false);

        timeView = (TextView) findViewById(R.id.tv_time);
        rightView = (TextView) findViewById(R.id.tv_right);
        rightView.setText(R.string.course_online_leave);
        micStatusView = (MicStatusView) findViewById(R.id.iv_mic);
        micTextView = (TextView) findViewById(R.id.tv_mic);
        // Starts activated so updateMicState's early returns compare against a known state.
        micTextView.setActivated(true);
        cameraLayout = (RelativeLayout) findViewById(R.id.rl_camera);
        moreLayout = (RelativeLayout) findViewById(R.id.rl_more);
        moreLayout.setVisibility(View.GONE);
        moreLayout.setOnClickListener(clickListener);
        closeLayout = (RelativeLayout) findViewById(R.id.rl_close);
        closeLayout.setOnClickListener(clickListener);
        settingLayout = (RelativeLayout) findViewById(R.id.rl_setting);
        settingLayout.setOnClickListener(clickListener);
        recordStatusView = (TextView) findViewById(R.id.tv_recordStatus);
        recordTextView = (TextView) findViewById(R.id.tv_record);
        recordLayout = (RelativeLayout) findViewById(R.id.rl_record);
        recordLayout.setOnClickListener(clickListener);
        moreContainer = (LinearLayout) findViewById(R.id.ll_more);
        moreContainer.setVisibility(View.GONE);


        cameraLayout.setOnClickListener(clickListener);
        cameraLayout.setVisibility(View.GONE);

        screenShareView = (TextView) findViewById(R.id.tv_screen_share);

        videoBottomLayout = (RelativeLayout) findViewById(R.id.rl_video_bottom);
        videoBottomLayout.setVisibility(View.VISIBLE);
        videoBottomLayout.setOnClickListener(clickListener);
        videoBottomText = (TextView) findViewById(R.id.tv_video_bottom);
        // Both video labels start activated, the state updateVideoState uses for camera off, so
        // the first status without flag 1 switches them to camera on.
        videoBottomText.setActivated(true);

        videoView = (TextView) findViewById(R.id.tv_video);

        videoView = (TextView) findViewById(R.id.tv_video);
        videoView.setActivated(true);

        memberTextView = (TextView) findViewById(R.id.tv_member);

        loadingView = findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
        loadingText.setText(R.string.course_online_no_net_notice);

        indicator = (CirclePageIndicator) findViewById(R.id.vIndicator);
        viewPager = (MeetViewPager) findViewById(R.id.viewPager);
        chatLayout = (RelativeLayout) findViewById(R.id.rl_chat);
        memberLayout = (RelativeLayout) findViewById(R.id.rl_member);
        screenShareLayout = (RelativeLayout) findViewById(R.id.rl_screen_share);

        groupView = (LessonGroupView) findViewById(R.id.groupView);
        groupView.setVisibility(View.GONE);
        groupView.setOnGroupClickListener(this);
        // Starts unchecked to match the activated mic button.
        groupView.muteCheckBox.setChecked(false);

        // Needs backView and rightView, which are bound above.
        updateLeaveButton();

        videoLayout = (RelativeLayout) findViewById(R.id.rl_video);
        micLayout = (LinearLayout) findViewById(R.id.vg_mic);

        chatLayout.setOnClickListener(clickListener);
        memberLayout.setOnClickListener(clickListener);
        screenShareLayout.setOnClickListener(clickListener);
        videoLayout.setOnClickListener(clickListener);
        micLayout.setOnClickListener(clickListener);


        // Only these two bars are hidden by switchFullScreen and autoHideControls; other controls
        // are hidden one by one.
        hideViews.add(topLayout);
        hideViews.add(bottomLayout);


        // The adapter shares pageDataList, so later refreshes only need notifyDataSetChanged.
        pagerAdapter = new MeetPagerAdapter(this);
        pagerAdapter.setListener(this);
        pagerAdapter.setData(pageDataList);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setViewTouchListener(new MeetViewPager.ViewTouchListener() {

            @Override
            public boolean onTap() {
                // A tap first closes an open group list in mode 1 and reports false.
                if (groupView.getVisibility() == View.VISIBLE && groupView.getMode() == 1) {
                    groupView.setVisibility(View.GONE);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_group_down_arrow, 0);
                    return false;
                }

                // When another user is focused, or the screen is already full-screen, the tap
                // toggles full screen; true is returned only when another user is focused.
                boolean jumpLast = isOtherSharing();
                if (jumpLast || isFullScreen) {
                    toggleFullScreen();
                    return jumpLast;
                } else {
                    return false;
                }
            }

            @Override
            public boolean isOtherSharing() {
                UserStatusData movingUser = UserStatusManager.getInstance().getFocusedUser();
                if (movingUser != null) {
                    // Compares RTC uids, so the focused user counts as other only when it is not
                    // this device's RTC uid.
                    boolean isSelf = UserStatusManager.getInstance().selfRtcUid == movingUser.mUid;
                    return !isSelf;
                }
                return false;
            }
        });
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(this);

        chatView = (TextView) findViewById(R.id.tv_chat);
        speakerListView = (TextView) findViewById(R.id.tv_speeker_list);
        speakerListView.setVisibility(View.GONE);

        // The speaker line's top margin grows by the status bar height so it sits below the top
        // bar.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) speakerListView.getLayoutParams();
        layoutParams.topMargin += titleBarPaddingTop;

        fullscreenView = (ImageView) findViewById(R.id.iv_fullscreen);
        fullscreenView.setVisibility(View.GONE);

        backView.setOnClickListener(clickListener);
        rightView.setOnClickListener(clickListener);
        addNoteView.setOnClickListener(clickListener);
        fullscreenView.setOnClickListener(clickListener);
        orientationView.setOnClickListener(clickListener);

        unreadView = (TextView) findViewById(R.id.tv_unread);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        manager = LessonOnlineManager.getInstance(this);

        // A fresh entry always starts on the loudspeaker; a return from the floating window keeps
        // the current route.
        if (!fromPop) {
            switchToSpeaker();
        }

        initMicState();

        checkHeadset();

        // Called once directly to draw the record button's initial state.
        onRecordStateChanged();

        // Removed again in onDestroy.
        manager.addListener((LessonOnlineManager.LessonOnlineListener) this);

        UserStatusManager.getInstance().getUserStatusLiveData().observe(this, new Observer<List<UserStatusData>>() {
            @Override
            public void onChanged(@Nullable List<UserStatusData> userStatusDataList) {

                // The own-status observer is attached on the first user-list update, once the self
                // status can be found.
                if (ownStatus == null) {
                    UserStatusData statusData = UserStatusManager.getInstance().getSelfStatus();
                    observeOwnStatus(statusData);
                }

                // With no focused user left while in landscape, the screen goes back to portrait
                // and sensing stops; pages are not rebuilt here because onConfigurationChanged
                // rebuilds them after the rotation.
                if (LessonOnlineManager.orientation == Configuration.ORIENTATION_LANDSCAPE && UserStatusManager.getInstance().getFocusedUser() == null) {
                    LesssonOnlineActivitySw.this.toggleOrientation();
                    LesssonOnlineActivitySw.this.unregisterSensor();
                    return;
                }

                // Tilt detection runs only while a focused user's video is not paused.
                if (UserStatusManager.getInstance().getFocusedUser() != null) {
                    boolean isPaused = UserStatusManager.isVideoPaused(UserStatusManager.getInstance().getFocusedUser().mUid);
                    if (!isPaused) {
                        registerSensor();
                    }
                } else {
                    unregisterSensor();
                }
                LesssonOnlineActivitySw.this.refreshPages(userStatusDataList);
            }
        });
    }

    /**
     * requestEach emits one Permission per name in request order, so after three results index 0
     * is camera, 1 audio and 2 storage; all three granted continues into the meeting, any denial
     * shows one toast per denied permission and finishes.
     */
    private void checkPermissions() {
        rxPermissions = new RxPermissions(this);
        final List<Permission> results = new ArrayList<>(3);
        rxPermissions.requestEach("android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(permission -> {
                    results.add(permission);
                    if (results.size() == 3) {
                        if (results.get(0).granted && results.get(1).granted && results.get(2).granted) {
                            if (!fromPop) {
                                fetchMeetingInfo();
                            } else {
                                restoreFromPop();
                            }
                        } else {
                            boolean cameraDenied = !results.get(0).granted;
                            if ("android.permission.CAMERA".equals(results.get(0).name) & cameraDenied) {
                                ToastUtils.show(this, R.string.public_permission_camera);
                            }
                            if (!results.get(1).granted & "android.permission.RECORD_AUDIO".equals(results.get(1).name)) {
                                ToastUtils.show(this, R.string.public_permission_record_audio);
                            }
                            boolean storageDenied = !results.get(2).granted;
                            if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(results.get(2).name) & storageDenied) {
                                ToastUtils.show(this, R.string.public_permission_external_storage_failed);
                            }
                            finish();
                        }
                    }
                });
    }

    /**
     * Loads meeting details and applies them in order: host id, host-only controls, class data,
     * permission config, chat group, tokens, meeting start, group discussion and course info; a
     * failed result or a result code other than 1 finishes the screen, while other result states
     * are ignored.
     */
    private void fetchMeetingInfo() {
        MeetingApi.loadMeetingInfo(this, uuid, classId, channel, extraValue, new Observer<ApiResult<TData<MeetingBean>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TData<MeetingBean>> result) {
                if (result.isSuccess()) {
                    TData<MeetingBean> data = result.data;
                    if (data != null && data.getResult() == 1) {
                        MeetingBean meetingInfo = data.getData();
                        if (meetingInfo != null) {
                            String meetingPuid = meetingInfo.puid;
                            String qrCodeUrl = meetingInfo.qrcode_url;
                            final String qrCode = meetingInfo.qrcode;
                            final String title = meetingInfo.title;
                            final String creatorName = meetingInfo.createrName;
                            // The server's values replace the uuid and member limits taken from
                            // the intent.
                            uuid = meetingInfo.uuid;
                            final int statCellInterval = meetingInfo.statInterval;
                            final int statTalkCellInterval = meetingInfo.statTalkInterval;
                            final int shareCellInterval = meetingInfo.sharePointerInterval;
                            final int meetingNo = meetingInfo.id;
                            final int hosterLimit = meetingInfo.hosterLimit;
                            compareMemLimit = meetingInfo.compareMemLimit;
                            compareChosenMemLimit = meetingInfo.compareChosenMemLimit;

                            statPointerUrl = meetingInfo.statPointerURL;
                            talkPointerUrl = meetingInfo.statTalkPointerURL;
                            sharePointerUrl = meetingInfo.sharePointerURL;

                            manager.setCourseTag(creatorName);
                            manager.setPlaybackUrl(title);
                            manager.setMaxSpeakers(hosterLimit);
                            manager.setStickShareInterval(shareCellInterval);
                            // The host puid is stored first because the host checks below and the
                            // help and leave controls read it.
                            UserStatusManager.setHostPuid(meetingInfo.puid);

                            if (TextUtils.equals(UserStatusManager.getHostPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                                helpMessageView.refresh();
                                helpMessageView.setVisibility(View.VISIBLE);
                            } else {
                                helpMessageView.setVisibility(View.GONE);
                            }

                            if (TextUtils.equals(meetingInfo.puid, AccountManager.getInstance().getAccount().getPuid())) {
                                rightView.setText(R.string.ys_end);
                                // The creator gets the end label and the bottom bar of role 2.
                                updateBottomBar(2);
                            }

                            String simpleChatId = null;
                            String courseName = null;
                            MeetClass meetingClass = meetingInfo.meetClass;
                            if (meetingClass != null) {
                                simpleChatId = meetingClass.chatId;
                                classId = meetingClass.classId;
                                courseName = meetingClass.className;
                                courseId = meetingClass.courseId;
                                // The class role decides, through meetType, whether group
                                // discussion is set up below and is passed on to setRtcParams.
                                meetType = meetingClass.clazzMemberRole;
                            }

                            MeetExtend meetingExtend = meetingInfo.meetExtend;
                            if (meetingExtend != null) {
                                // Stores the five meeting permission flags globally and then
                                // redraws the leave button, which reads allowToLeave.
                                MeetPermissionConfig.setConfig(meetingExtend.isAllowToLeave
                                        , meetingExtend.isAllowUnmuteSelf
                                        , meetingExtend.isLockMeet
                                        , meetingExtend.isMuteAll
                                        , meetingExtend.isAllowExitChat);
                                updateLeaveButton();
                            }

                            if (!TextUtils.isEmpty(simpleChatId)) {
                                manager.loadChatGroupInfo(simpleChatId);
                            }

                            String tokens = meetingInfo.tokens;

                            if (!TextUtils.isEmpty(tokens)) {
                                try {
                                    // Any tokens JSON replaces all four intent values; a key
                                    // missing from it becomes an empty string through optString.
                                    JSONObject tokenJo = new JSONObject(tokens);
                                    rtcVideoToken = tokenJo.optString("rtc_video_token");
                                    rtcScreenToken = tokenJo.optString("rtc_screen_token");
                                    rtmVideoToken = tokenJo.optString("rtm_video_token");
                                    rtcAppId = tokenJo.optString("rtc_appid");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The meeting starts only with a non-empty video token, whether it
                            // came from the intent or from the server.
                            if (!TextUtils.isEmpty(LesssonOnlineActivitySw.this.rtcVideoToken)) {
                                LesssonOnlineActivitySw.this.manager.setStrikeUrls(
                                        LesssonOnlineActivitySw.this.statPointerUrl,
                                        LesssonOnlineActivitySw.this.talkPointerUrl,
                                        LesssonOnlineActivitySw.this.sharePointerUrl,
                                        LesssonOnlineActivitySw.this.jobUrl);

                                LesssonOnlineActivitySw.this.startMeeting();
                            }
                            MeetGroupInfo groupInfo = meetingInfo.groupInfo;
                            // Group discussion is restored for any class role except 3.
                            if (groupInfo != null && LesssonOnlineActivitySw.this.meetType != 3) {
                                long activityId = groupInfo.activityId;
                                String activityTitle = groupInfo.activityTitle;
                                long meetActivityId = groupInfo.meet_activityId;
                                int activityGroupType = groupInfo.activityGroupType;
                                LesssonOnlineActivitySw.this.manager.setGroupDiscuss(LesssonOnlineActivitySw.this.uuid, LesssonOnlineActivitySw.this.classId, "" + activityId, "" + meetActivityId, activityGroupType, activityTitle);
                                LesssonOnlineActivitySw.this.observeGroupDiscussion(activityGroupType);
                            }
                            manager.setMeetingBean(meetingInfo);
                            manager.setCourseInfo(qrCodeUrl, qrCode, classId, simpleChatId, courseName, statCellInterval, statTalkCellInterval, meetingNo);
                            manager.loadCourseTeachers(TextUtils.equals(meetingPuid, AccountManager.getInstance().getAccount().getPuid()));
                        }
                    } else {
                        ToastUtils.show(LesssonOnlineActivitySw.this, "");
                        LesssonOnlineActivitySw.this.finish();
                    }
                } else if (result.isError()) {
                    ToastUtils.show(LesssonOnlineActivitySw.this, "");
                    LesssonOnlineActivitySw.this.finish();
                }
            }
        });
    }

    /**
     * 切换横竖屏
     */
    private void toggleOrientation() {
        // Decides from the manager's static orientation, which onConfigurationChanged keeps
        // current, and locks the opposite orientation.
        if (LessonOnlineManager.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * The popup is created once and reused, but its action listener is replaced on every show;
     * PopupHolder tracks it until onDestroy removes it.
     */
    private void showEndMeetingPopup() {
        if (exitDialog == null) {
            exitDialog = new LeaveMeetingPopup(this);
        }
        exitDialog.setOnActionListener(new LeaveMeetingPopup.OnActionListener() {
            @Override
            public void onEndMeeting() {
                manager.endMeeting();
                LesssonOnlineActivitySw.this.finish();
            }

            @Override
            public void onEndDiscussion() {
                // Ending a discussion needs group data; it resets the group panel to mode 0 and
                // restores the class title with its QR icon.
                if (manager.lessonGroupData != null) {
                    manager.leaveLessonGroup();
                    groupView.setMode(0);
                    groupView.setVisibility(View.GONE);
                    titleView.setText(R.string.course_online_elnoren_class);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_meeting_qrcode, 0, 0, 0);
                    titleView.setCompoundDrawablePadding(DensityUtils.dp2px(LesssonOnlineActivitySw.this, 5.0F));
                }
            }

            @Override
            public void onLeave() {
                // Inside a group channel, leaving only returns to the main channel and shows the
                // group panel; outside it, the channel is left and the screen closes.
                if (manager.currentToken != null) {
                    manager.backToMainChannel();
                    groupView.setVisibility(View.VISIBLE);
                    groupView.setMode(0);
                    titleView.setText(R.string.course_online_elnoren_class);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_meeting_qrcode, 0, 0, 0);
                    titleView.setCompoundDrawablePadding(DensityUtils.dp2px(LesssonOnlineActivitySw.this, 5.0F));
                    return;
                }
                manager.leaveChannel();
                LesssonOnlineActivitySw.this.finish();
            }

            @Override
            public void onCancel() {
            }
        });
        exitDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        PopupHolder.getInstance().add(exitDialog);
    }

    private void showCallTeacherDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(getString(R.string.course_online_call_teacher_help_tip));
        dialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.course_online_call_teacher_help, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).requestHelp();
            }
        });
        dialog.show();
    }

    private void showAttachment() {

        AttWebPage item = manager.getForwardPage();
        if (null == item) {
            return;
        }

        AttachmentDialog dialog = new AttachmentDialog(this);
        dialog.setAttachmentInfo(manager.meetingName, manager.meetTitle);
        dialog.setPage(item);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Non-cancelable confirmation; when allowExitChat is 1 a checkbox lets the user also leave the
     * chat.
     */
    private void showLeaveDialog() {
        final CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitleText(getString(R.string.course_online_sure_to_leave));
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final CheckBox cb;


        if (MeetPermissionConfig.allowExitChat == 1) {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_checkbox_textview, null);
            TextView textView = (TextView) view.findViewById(R.id.tvTips);
            textView.setText(R.string.course_online_teacher_exist_class_and_chat);
            cb = (CheckBox) view.findViewById(R.id.cb);
            dialog.setCustomView(view);
        } else {
            cb = null;
        }
        dialog.setPositiveButton(R.string.course_online_leave, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (cb == null) {
                    leaveDirectly();
                } else {
                    // Option 1 when the box is checked, 0 when not; without the checkbox
                    // leaveDirectly passes -1.
                    int leaveOption = cb.isChecked() ? 1 : 0;
                    leave(leaveOption);
                }
            }
        });
        dialog.show();
    }

    private void leaveDirectly() {
        leave(-1);
    }

    private void leave(int option) {
        // All leave paths go through leaveChannel(false, option) and then close the screen.
        manager.leaveChannel(false, option);
        finish();
    }

    /**
     * Resets the manager's orientation to portrait, hands all RTC parameters to the manager,
     * starts RTM and shows the current member count.
     */
    private void startMeeting() {
        LessonOnlineManager.orientation = Configuration.ORIENTATION_PORTRAIT;
        // The intent's hosterLimit, default 10000, is applied here after fetchMeetingInfo's server
        // value, so this call is the one that stands.
        int hosterLimit = getIntent().getIntExtra("hosterLimit", 10000);
        manager.setMaxSpeakers(hosterLimit);
        manager.setStrikeUrls(statPointerUrl, talkPointerUrl, sharePointerUrl, jobUrl);
        manager.setRtcParams(rtcAppId, rtcVideoToken, rtmVideoToken, rtcScreenToken, channel, courseId, uuid, audioStatus, videoStatus, classId, compareMemLimit, compareChosenMemLimit, meetType);
        manager.initRtm((Activity) this);
        updateMemberCount(UserStatusManager.getInstance().getUserStatuses().size());
    }

    /**
     * Rebuilds controls from the singletons after a return from the floating window: host controls
     * or group rejoin, member count, own status bindings, share button and help controls.
     */
    private void restoreFromPop() {
        LessonOnlineManager.orientation = Configuration.ORIENTATION_PORTRAIT;
        meetType = LessonOnlineManager.getInstance(this).meetingType;
        helpMessageView.setVisibility(View.GONE);

        if (fromPop) {

            //房主
            if (TextUtils.equals(UserStatusManager.getHostPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                rightView.setText(R.string.ys_end);
                updateBottomBar(2);

                // The host sees the help list and group panel only while in the main channel with
                // group data; inside a group the title shows that group's name in mode 1.
                if (manager.currentToken == null && manager.lessonGroupData != null) {
                    helpMessageView.refresh();
                    helpMessageView.setVisibility(View.VISIBLE);
                    groupView.refresh();
                    groupView.setVisibility(View.VISIBLE);
                }
                if (manager.currentToken != null) {
                    LessonGroup group = manager.findGroupById(manager.currentToken.getGroupid());
                    if (group != null) {
                        groupView.setMode(1);
                        titleView.setText(group.getGroupName());
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_group_down_arrow, 0);
                    }
                }
            } else {
                //不是房主
                if (manager.currentToken == null && manager.lessonGroupData != null) {
                    // Non-hosts in the main channel reload the groups and react once with the
                    // stored group type.
                    LessonOnlineManager.getInstance(this).requestLessonGroups();
                    observeGroupDiscussion(manager.groupType);
                }
            }
            updateMemberCount(UserStatusManager.getInstance().getUserStatuses().size());

            UserStatusData userStatusData = UserStatusManager.getInstance().findByUid(UserStatusManager.getInstance().selfUid);
            int role = userStatusData == null ? 0 : userStatusData.getRole();

            // The title's activated flag is set opposite to what updateRole will set for this
            // role, so updateRole's early return does not skip applying it.
            if (role > 0) {
                titleView.setActivated(false);
            } else {
                titleView.setActivated(true);
            }
            observeOwnStatus(userStatusData);
            if (userStatusData != null) {
                updateMicState(userStatusData);
                updateVideoState(userStatusData);
                updateRole(userStatusData);
            }

            UserStatusData screenShareUser = UserStatusManager.getInstance().getFocusedUser();
            // The share button shows sharing only when the focused user is this device's RTC uid.
            if (screenShareUser != null && screenShareUser.mUid == UserStatusManager.getInstance().selfRtcUid) {
                updateScreenShareState(true);
            } else {
                updateScreenShareState(false);
            }
            updateHelpView();
        }
    }

    private void checkHeadset() {
        // Applies the headset or normal audio-route state to the voice button at startup.
        if (NetUtils.isHeadsetOn()) {
            onHeadsetAudio();
        } else {
            onAudioRouteReady();
        }
    }


    /**
     * Opens group management as a web page built from the manager's uuid, activity id, group
     * parameter and class id.
     */
    private void openGroupManage() {
        String uuid = manager.getUuid();
        String s = String.format("https://k.meeting.example/res/app/meet/group/manageActivity.html?uuid=%s&activityId=%s&meet_activityId=%s&type=all&classId=%s", uuid, manager.activityId, manager.groupParam, manager.classId);
        openWeb(s, getString(R.string.course_online_group_manage));
    }

    /**
     * Opens the group-choice page for the current activity and class.
     */
    private void openGroupTalk() {
        String uuid = manager.getUuid();
        String s = String.format("https://k.meeting.example/res/app/meet/group/chooseGroup.html?uuid=%s&activityId=%s&classId=%s", uuid, manager.activityId, manager.classId);
        openWeb(s, getString(R.string.course_online_group_talk));
    }

    private void openWeb(String url, String title) {
        String fullUrl = !StringUtils.isHttpUrl(url) && !StringUtils.isHttpsUrl(url) ? "http://" + url : url;
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(fullUrl);
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void initSensor() {
        // The accelerometer may be absent, leaving accelerometerSensor null; registerSensor and
        // unregisterSensor check for that.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void switchToEarpiece() {
        // Speakerphone is turned off only when on, then the wake lock is refreshed for the new
        // route and the button shows the earpiece state (not activated).
        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
        }

        manager.refreshWakeLock();
        voiceView.setImageResource(R.drawable.ic_conferencesw_speeker_ear);
        voiceView.setActivated(false);

    }

    private void setMicMuted(boolean mute) {
        // The flag is inverted before reaching muteLocalAudio; the second argument is always false
        // here.
        manager.muteLocalAudio(!mute, false);
    }

    public void toggleScreenShare() {
        // Sharing is blocked while the group panel is shown in mode 0.
        if (groupView.getVisibility() == View.VISIBLE && groupView.getMode() == 0) {
            return;
        }

        // The share button's activated flag means this user is sharing; starting first checks for
        // a conflict dialog and then joins the share channel, stopping also hides the floating
        // view.
        if (!screenShareView.isActivated()) {
            //点击共享
            if (LessonOnlineManager.getInstance(this).showConflictDialog()) {
                return;
            }
            manager.joinRtcChannel();
        } else {
            //取消共享
            manager.stopScreenShare();
            manager.hideFloatView(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EMLog.i(TAG, "onActivityResult: " + requestCode + ", result code: " + resultCode);
        // The overlay check exists only on API 23 and above; when granted the floating view
        // replaces this screen, otherwise a toast is shown and the screen stays.
        if (requestCode == requestCodeOverlay && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(activity)) {
                manager.showFloatView();
                finish();
            } else {
                Toast.makeText(activity, getString(R.string.alert_window_permission_denied), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == requestCodeMember) {
            // An OK result from the member screen is ignored for negative roles; otherwise its
            // extras start a group discussion (type -1 when missing) and show the group panel.
            if (resultCode == RESULT_OK) {
                UserStatusData selfStatusData = UserStatusManager.getInstance().getSelfStatus();
                if (selfStatusData != null && selfStatusData.getRole() < 0) {
                    return;
                }

                if (data != null) {
                    String uuid = data.getStringExtra("meet_uuid");
                    String classId = data.getStringExtra("meet_classId");
                    String activityId = data.getStringExtra("activityId");
                    String meetActivityId = data.getStringExtra("meet_activityId");
                    int type = data.getIntExtra("type", -1);
                    String theme = data.getStringExtra("theme");
                    LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).setGroupDiscuss(uuid, classId, activityId, meetActivityId, type, theme);
                    groupView.refresh();
                    groupView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The floating view is hidden whenever this screen becomes visible again.
        manager.hideFloatView();
    }

    @Override
    public void onResume() {
        // Set before super so callbacks during resume already see it.
        isResumed = true;
        manager.hideFloatView();
        updateUnreadCount();
        super.onResume();
        // Tilt sensing is restarted on resume only if a focused user's video is not paused.
        if (UserStatusManager.getInstance().getFocusedUser() != null) {
            boolean isPaused = UserStatusManager.isVideoPaused(UserStatusManager.getInstance().getFocusedUser().mUid);
            if (!isPaused) {
                registerSensor();
            }
        }

    }

    @Override
    public void onPause() {
        isResumed = false;
        super.onPause();
        // Sensing stops while not in the foreground; onResume may start it again.
        unregisterSensor();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The end popup is dismissed and removed from PopupHolder before the listener and EventBus
        // registrations are dropped.
        if (null != exitDialog) {
            exitDialog.dismiss();
            PopupHolder.getInstance().remove(exitDialog);
        }
        manager.removeListener((LessonOnlineManager.LessonOnlineListener) this);
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onMemberCountUpdated(final int memberCount) {
        // Member counts can arrive off the UI thread, so the label is updated through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateMemberCount(memberCount);
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // super is never called, so Back does not finish the screen; hosts (role above 0), or
        // anyone when allowToLeave is not 0, move the lesson to the floating window, and all
        // others are kept here.
        int role = UserStatusManager.resolveRole(AccountManager.getInstance().getAccount().getPuid());
        if (role > 0 || MeetPermissionConfig.allowToLeave != 0) {
            exitToFloatWindow();
        }
    }

    @Override
    public void onSwipeToCloseBefore() {
        onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On rotation the manager's orientation, the rotate icon and the title padding are updated,
     * then a new adapter is built because landscape shows only page 0, and full screen is cleared.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUtils.applyLocale(this);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LessonOnlineManager.orientation = Configuration.ORIENTATION_LANDSCAPE;
            orientationView.setImageResource(R.drawable.icon_meet_oritation_change_land);
            updateTitlePadding(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            orientationView.setImageResource(R.drawable.icon_meet_oritation_change);
            LessonOnlineManager.orientation = Configuration.ORIENTATION_PORTRAIT;
            updateTitlePadding(Configuration.ORIENTATION_PORTRAIT);
        }
        pagerAdapter = new MeetPagerAdapter(this);
        pagerAdapter.setListener(this);
        // Pages are rebuilt for the new orientation before the new adapter is given the list and
        // attached.
        refreshPages(UserStatusManager.getInstance().getUserStatuses());
        pagerAdapter.setData(pageDataList);
        viewPager.setAdapter(pagerAdapter);

        switchFullScreen(false);

    }


    private void exitToFloatWindow() {
        // With overlay permission the floating view takes over and the screen finishes; otherwise
        // the permission screen opens and onActivityResult completes the step.
        if (FloatWindowPermission.hasPermission(activity)) {
            manager.showFloatView();
            finish();
        } else {
            FloatWindowPermission.requestPermission(activity, requestCodeOverlay);
        }
    }

    public void updateLeaveButton() {
        // Roles above 0 can always leave; others can only when allowToLeave is 1.
        if (UserStatusManager.resolveRole(AccountManager.getInstance().getAccount().getPuid()) > 0) {
            backView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
            return;
        }
        if (MeetPermissionConfig.allowToLeave == 1) {
            backView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
        } else {
            backView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
        }
    }

    public void registerSensor() {

        if (accelerometerSensor != null) {
            // SENSOR_DELAY_NORMAL is further thinned to one sample per second by the listener.
            sensorManager.registerListener(sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    public void unregisterSensor() {
        if (accelerometerSensor != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }


    private void openChat() {
        // When not logged in to chat, login runs first and the group check follows on success; a
        // login error shows a toast.
        if (ChatManager.getInstance(this).isLoggedIn()) {
            checkChatGroup();
        } else {
            ChatManager.getInstance(this).login(new EMCallBack() {
                @Override
                public void onSuccess() {
                    checkChatGroup();
                }

                @Override
                public void onError(int code, String s) {
                    ToastUtils.show(LesssonOnlineActivitySw.this, "互动连接失败！");
                }

                @Override
                public void onProgress(int i, String s) {
                    ToastUtils.show(LesssonOnlineActivitySw.this, "");
                }
            });
        }
    }

    private void checkChatGroup() {
        // A cached group with an owner opens chat directly; otherwise the group is fetched from
        // the server.
        GroupInfo groupInfo = ChatManager.getGroupCached(manager.chatId);
        if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getOwner())) {
            startChat();
        } else {
            loadChatGroup();
        }
    }

    private void loadChatGroup() {
        // The fetch runs in the background and any HyphenateException yields null; observe(this)
        // delivers the result to the activity's lifecycle, and a group with no owner gets the
        // other-class tip.
        TaskExecutor.getInstance().execute(new BackgroundTask<EMGroup>() {

            @Override
            public EMGroup doInBackground() {
                EMGroup emGroup = null;
                try {
                    emGroup = ChatManager.fetchGroupFromServer(manager.chatId);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return emGroup;
            }
        }).observe(this, new TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup emGroup) {
                if (emGroup != null && !TextUtils.isEmpty(emGroup.getOwner())) {
                    startChat();
                } else {
                    ToastUtils.show(LesssonOnlineActivitySw.this, getString(R.string.course_online_other_class_tip));
                }
            }

            @Override
            public void onError(Throwable message) {

            }
        });
    }


    private void startChat() {
        Intent intent = new Intent();
        String chatId = manager.chatId;
        // screenRecordAllowed picks the course chat screen with course info, otherwise the plain
        // group chat.
        if (LessonOnlineManager.screenRecordAllowed) {
            ChatCourseInfo chatCourseInfo = getChatCourseInfo(chatId);
            intent.putExtra("chatCourseInfo", chatCourseInfo);
            intent.putExtra("imGroupName", chatId);
            intent.putExtra(ChatConstants.EXTRA_SOURCE, ChatConstants.SOURCE_MEETING);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            CourseChatActivity.start(this, intent);
        } else {
            ChattingActivity.startGroupChat(this, chatId);
        }
    }

    /**
     * Course info is looked up in the course cache, then in the conversation DAO by cached group,
     * and is finally built from the manager's class and course ids.
     */
    private ChatCourseInfo getChatCourseInfo(String chatId) {
        ChatCourseInfo chatCourseInfo = CourseInfoCache.getInstance(this).getCourseInfo(chatId);
        GroupInfo groupInfo = ChatManager.getGroupCached(chatId);
        if (chatCourseInfo == null) {
            chatCourseInfo = ConversationDao.getInstance(this).getChatCourseInfo(groupInfo);
        }

        if (chatCourseInfo == null) {
            chatCourseInfo = new ChatCourseInfo();
            chatCourseInfo.setChatid(chatId);
            chatCourseInfo.setClassid(manager.classId);
            chatCourseInfo.setClazzName(manager.extraParam);
            chatCourseInfo.setCourseid(manager.courseId);
        }
        return chatCourseInfo;
    }

    private void updateMemberCount(int count) {
        // Zero or fewer members shows the bare label, more than 500 shows "(500+)", otherwise the
        // count, e.g. 37 gives "(37)".
        if (count <= 0) {
            memberTextView.setText(getString(R.string.course_online_member));
        } else if (count > 500) {
            memberTextView.setText(getString(R.string.course_online_member) + "(500+)");
        } else {
            memberTextView.setText(getString(R.string.course_online_member) + "(" + count + ")");
        }
    }

    private void updateBottomBar(int role) {
        // Roles above 0 in the main channel get the More menu; everyone else, and any role inside
        // a group, gets the bottom video button and a closed More menu.
        if (role > 0 && LessonOnlineManager.getInstance(this).currentToken == null) {
            moreLayout.setVisibility(View.VISIBLE);
            videoBottomLayout.setVisibility(View.GONE);
        } else {
            moreLayout.setVisibility(View.GONE);
            videoBottomLayout.setVisibility(View.VISIBLE);
            moreContainer.setVisibility(View.GONE);
        }
    }

    private void updateTitlePadding(int configuration) {
        // Landscape drops the top padding, portrait restores the layout's original value; the
        // bottom padding is kept.
        if (configuration == Configuration.ORIENTATION_LANDSCAPE) {
            titleLayout.setPadding(0, 0, 0, titleLayout.getPaddingBottom());
        } else {
            titleLayout.setPadding(0, statusBarHeight, 0, titleLayout.getPaddingBottom());
        }
    }

    public void switchToSpeaker() {
        // Turns the speakerphone on only when it is off, then refreshes the wake lock and marks
        // the button activated, which the click handler reads as speaker.
        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
        }
        manager.refreshWakeLock();
        voiceView.setImageResource(R.drawable.ic_conferencesw_speeker);
        voiceView.setActivated(true);

    }

    private void initMicState() {
        // setFrom(1) is applied on every path; a return from the floating window leaves the labels
        // to restoreFromPop.
        micStatusView.setFrom(1);
        if (fromPop) {
            return;
        }
        if (audioStatus == 1) {
            micStatusView.setVolume(0);
            micTextView.setText(R.string.course_online_mute_voice);
        } else {
            micStatusView.setVolume(-1);
            micTextView.setText(R.string.course_online_unmute_voice);
        }
    }

    @Override
    public void onScreenShareStopped() {
        updateScreenShareState(false);
    }

    @Override
    public void onSelfScreenShareStarted() {
        // Starting an own share marks the button and moves the lesson to the floating window.
        updateScreenShareState(true);
        exitToFloatWindow();
    }

    @Override
    public void onRecordStateChanged() {
        // Inside a group the record controls are hidden; otherwise the button shows end-recording,
        // recording-by-someone or start-recording, in that order of precedence.
        if (manager.currentToken != null) {
            recordTextView.setVisibility(View.GONE);
            recordStatusView.setVisibility(View.GONE);
        } else if (manager.getMeetRecordData() != null) {
            recordTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_meeting_end_record, 0, 0);
            recordTextView.setText(R.string.course_online_endrecord);
            recordStatusView.setVisibility(View.VISIBLE);
        } else if (manager.isRecordingState()) {
            recordTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_meeting_recording, 0, 0);
            recordTextView.setText(R.string.course_online_recording);
            recordStatusView.setVisibility(View.VISIBLE);
        } else {
            recordTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_meeting_start_record, 0, 0);
            recordTextView.setText(R.string.course_online_startrecord);
            recordStatusView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onAudioRouteReady() {
        // Runs on the UI thread and does nothing once the screen is finishing; it re-enables the
        // voice button disabled by onHeadsetAudio and draws it from the actual speakerphone state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isFinishing(LesssonOnlineActivitySw.this)) {
                    return;
                }
                LesssonOnlineActivitySw.this.manager.updateWakeLock();
                voiceView.setClickable(true);
                if (audioManager.isSpeakerphoneOn()) {
                    voiceView.setImageResource(R.drawable.ic_conferencesw_speeker);
                    voiceView.setActivated(true);
                } else {
                    voiceView.setImageResource(R.drawable.ic_conferencesw_speeker_ear);
                    voiceView.setActivated(false);
                }
            }
        });
    }

    @Override
    public void onHeadsetAudio() {
        // With a headset the route cannot be switched, so the voice button shows a headset icon
        // and stops taking clicks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isFinishing(LesssonOnlineActivitySw.this)) {
                    return;
                }
                LesssonOnlineActivitySw.this.manager.updateWakeLock();
                voiceView.setImageResource(R.drawable.ic_headset);
                voiceView.setClickable(false);
            }
        });
    }

    @Override
    public void onGroupStateReset() {
        // After a group reset the call-teacher button is hidden and only the host sees the help
        // list.
        handler.post(new Runnable() {
            @Override
            public void run() {
                helpView.setVisibility(View.GONE);
                if (TextUtils.equals(AccountManager.getInstance().getAccount().getPuid(), UserStatusManager.getHostPuid())) {
                    helpMessageView.refresh();
                    helpMessageView.setVisibility(View.VISIBLE);
                } else {
                    helpMessageView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Timer target: hides the bars and extra controls only while someone shares the screen, then
     * marks full screen and updates the dependent views; unlike switchFullScreen it schedules no
     * new timer.
     */
    private void autoHideControls() {
        handler.removeMessages(MSG_HIDE_CONTROLS);
        if (!UserStatusManager.getInstance().hasScreenShare()) {
            return;
        }
        for (View view : hideViews) {
            view.setVisibility(View.GONE);
        }
        moreContainer.setVisibility(View.GONE);
        addNoteView.setVisibility(View.GONE);
        helpView.setVisibility(View.GONE);
        setWindowFullScreen(true);
        speakerListView.setVisibility(View.GONE);
        isFullScreen = true;
        updateMainViewFullScreen();
        updateIndicator();
        updateOrientationButton();
    }

    private void toggleFullScreen() {
        if (isFullScreen) {
            switchFullScreen(false);
        } else {
            switchFullScreen(true);
        }
    }

    /**
     * Shows or hides both bars and the note button, sets the window full-screen flag and updates
     * the main view, indicator and rotate button; leaving full screen starts a new 10 second
     * auto-hide timer.
     */
    private void switchFullScreen(boolean isFull) {
        handler.removeMessages(MSG_HIDE_CONTROLS);
        for (View view : hideViews) {
            view.setVisibility(isFull ? View.GONE : View.VISIBLE);
        }

        if (isFull) {
            moreContainer.setVisibility(View.GONE);
        }

        //房主
        if (TextUtils.equals(AccountManager.getInstance().getAccount().getPuid(), UserStatusManager.getHostPuid())) {
            helpView.setVisibility(View.GONE);
        } else {
            if (LessonOnlineManager.getInstance(this).currentToken == null) {
                helpView.setVisibility(View.GONE);
            } else {
                helpView.setVisibility(isFull ? View.GONE : View.VISIBLE);
            }
        }

        addNoteView.setVisibility(isFull ? View.GONE : View.VISIBLE);
        setWindowFullScreen(isFull);
        speakerListView.setVisibility(View.GONE);
        isFullScreen = isFull;

        if (!isFullScreen) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 10 * 1000);
        }

        updateMainViewFullScreen();
        updateIndicator();
        updateOrientationButton();
    }

    private void updateMainViewFullScreen() {
        // The main video view is told about full screen only when the adapter has one.
        if (pagerAdapter != null) {
            MeetMainView meetMainView = pagerAdapter.getMainView();
            if (null != meetMainView) {
                meetMainView.setIsFullScreen(isFullScreen);
            }
        }
    }

    @Override
    public void onGroupStateChanged() {
        updateHelpView();
    }

    @Override
    public void onHostGroupPresenceChanged() {
        updateHelpView();
    }

    @Override
    public void onRemoteScreenShareStopped() {
        updateOrientationButton();
    }

    @Override
    public void onSwipeDisabled() {
    }

    @Override
    public void onSwipeEnabled() {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        if (currentPage == 0) {
            if (!TextUtils.isEmpty(speakerListView.getText()) && !isFullScreen) {
                speakerListView.setVisibility(View.VISIBLE);
            } else {
                speakerListView.setVisibility(View.GONE);
            }
        } else {
            speakerListView.setVisibility(View.GONE);
        }
        updateOrientationButton();
        updatePageVideoMute();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onAdapterDataChanged(List<PageViewData> pageViewDataList) {
        Logger2.log("LessonOnlineManager", "------onAdapterDataChanged---------");
        updateIndicatorViews();
        if (UserStatusManager.getInstance().hasScreenShare()) {
            if (!isFullScreen) {
                handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 10 * 1000);
            }
        } else {
            if (isFullScreen) {
                switchFullScreen(false);
            }
        }
    }

    private void updateIndicatorViews() {
        updateOrientationButton();
        updateIndicator();
    }

    private void updateHelpView() {
        // The host always sees the help list; others see the call-teacher button only inside a
        // group, with the calling icon while their request is pending.
        if (TextUtils.equals(AccountManager.getInstance().getAccount().getPuid(), UserStatusManager.getHostPuid())) {
            helpView.setVisibility(View.GONE);
            helpMessageView.setVisibility(View.VISIBLE);
            helpMessageView.refresh();
        } else {
            if (LessonOnlineManager.getInstance(this).currentToken != null) {
                if (LessonOnlineManager.getInstance(this).hasHelpRequest()) {
                    helpView.setImageResource(R.drawable.icon_calling_teacher);
                } else {
                    helpView.setImageResource(R.drawable.icon_call_teacher);
                }
                helpView.setVisibility(View.VISIBLE);

            } else {
                helpView.setVisibility(View.GONE);
            }
            helpMessageView.setVisibility(View.GONE);
        }
    }

    private void updateIndicator() {
        if (null == pagerAdapter) {
            indicator.setVisibility(View.GONE);
            return;
        }

        // The indicator is shown only outside full screen when there is more than one page.
        if (!isFullScreen && (pagerAdapter == null || pagerAdapter.getCount() > 1)) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    private void updateOrientationButton() {
        // Outside full screen the rotate button is shown when landscape is requested, or on page 0
        // while someone shares; full screen always hides it.
        if (!isFullScreen) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                orientationView.setVisibility(View.VISIBLE);
            } else if (viewPager.getCurrentItem() != 0) {
                orientationView.setVisibility(View.GONE);
            } else if (UserStatusManager.getInstance().hasScreenShare()) {
                orientationView.setVisibility(View.VISIBLE);
            } else {
                orientationView.setVisibility(View.GONE);
            }
        } else {
            orientationView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the new page list is null, has a different size, holds a null page at any
     * index, or any page reports a changed user by isChangeUser; otherwise the pager is left
     * alone.
     */
    private boolean isPageChanged(List<PageViewData> pageViewDataList) {
        if (null == pageViewDataList) {
            return true;
        }

        if (pageDataList.size() != pageViewDataList.size()) {
            return true;
        }

        for (int i = 0; i < pageDataList.size(); i++) {
            PageViewData pageViewData = pageDataList.get(i);
            PageViewData pagePageViewData = pageViewDataList.get(i);

            if (pageViewData == null || pagePageViewData == null) {
                return true;
            }

            boolean hasChange = pageViewData.isChangeUser(pagePageViewData);
            if (hasChange) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds pages from a copy of the user list: users with status flag 1 are dropped, the rest
     * are sorted, page 0 holds only the focused user, and in portrait the rest follow four per
     * page; e.g. 9 users give pages of 4, 4 and 1 after page 0.
     */
    private void refreshPages(List<UserStatusData> refreshUsers) {
        List<PageViewData> pageViewDataList = new ArrayList<>();

        List<UserStatusData> userStatusDataList = new ArrayList<>(refreshUsers);

        // Walks backwards so removing an element does not skip the next one.
        for (int i = userStatusDataList.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatusDataList.get(i);
            if (userStatusData == null || userStatusData.containStatus(1)) {
                userStatusDataList.remove(i);
            }
        }

        // sorting may fail while the list is being changed elsewhere, so retry a few times
        final int maxTryoutTimes = 5;
        int tryoutTimes = 0;
        boolean sortSuccess = false;
        while (tryoutTimes++ < maxTryoutTimes) {
            try {
                Collections.sort(userStatusDataList, userComparator);
                sortSuccess = true;
                break;
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        // If every sort attempt fails the old pages are kept.
        if (!sortSuccess) return;

        UserStatusData movingUser = UserStatusManager.getInstance().getFocusedUser();
        PageViewData firstPage = new PageViewData();
        pageViewDataList.add(firstPage);

        if (movingUser != null) {
            firstPage.add(0, movingUser);
        }


        boolean currentPageChanged = false;
        // Landscape keeps only page 0, so the grid pages exist only in portrait.
        if (LessonOnlineManager.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            for (int i = 0; i < userStatusDataList.size(); i += 4) {
                PageViewData page = new PageViewData();
                pageViewDataList.add(page);
                for (int j = 0; j < 4; j++) {
                    int index = i + j;
                    if (index < userStatusDataList.size()) {
                        page.add(userStatusDataList.get(index));
                    }
                }
            }
        }

        boolean needNotify = isPageChanged(pageViewDataList);

        // Unchanged pages skip all notifications.
        if (!needNotify) return;

        int oldPageCount = pageDataList.size();

        pageDataList.clear();
        pageDataList.addAll(pageViewDataList);


        // In portrait with no focused user page 0 is empty, so when pages grow from at most one to
        // more than one while on page 0, the pager jumps to page 1.
        if (LessonOnlineManager.orientation == Configuration.ORIENTATION_PORTRAIT && UserStatusManager.getInstance().getFocusedUser() == null) {
            if (pageDataList.size() > 1 && oldPageCount <= 1 && currentPage == 0) {
                currentPage = 1;
                currentPageChanged = true;
            }
        }
        // Video mute is applied before the adapter redraws.
        updatePageVideoMute();
        pagerAdapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
        if (currentPageChanged) {
            viewPager.setCurrentItem(currentPage, true);
        }
    }

    /**
     * Page 0 is never touched; remote video is unmuted on the current page and muted on every
     * other grid page, e.g. with currentPage 2 and four pages, pages 1 and 3 are muted.
     */
    private void updatePageVideoMute() {
        if (pageDataList == null || pageDataList.size() <= 1) {
            return;
        }

        for (int i = 0; i < pageDataList.size(); i++) {
            if (i == 0) {
                continue;
            }
            PageViewData pageViewData = pageDataList.get(i);
            if (pageViewData == null) {
                continue;
            }

            for (UserStatusData data : pageViewData) {
                if (i == currentPage) {
                    muteRemoteVideo(data, false);
                } else {
                    muteRemoteVideo(data, true);
                }
            }
        }
    }

    /**
     * A null status is ignored; otherwise observers on the previous own status are removed, the
     * mic view is bound to this user, and every change updates mic, video, role and chat controls.
     */
    private void observeOwnStatus(UserStatusData selfUserData) {
        if (null != selfUserData) {
            if (ownStatus != null) {
                ownStatus.getLiveDataStatus().removeObservers(this);
            }
            ownStatus = selfUserData;
            micStatusView.setNomalStaus(true);
            micStatusView.setUserId(ownStatus.getUid());
            micStatusView.setClickable(false);
            micStatusView.setFrom(1);
            ownStatus.getLiveDataStatus().observe(this, new Observer<UserStatusData>() {
                @Override
                public void onChanged(@Nullable UserStatusData userStatusData) {
                    updateMicState(userStatusData);
                    updateVideoState(userStatusData);
                    updateRole(userStatusData);
                    updateChatVisible(userStatusData);
                }
            });
        }
    }

    private void updateChatVisible(UserStatusData selfUserData) {
        // Only role -1 hides the chat button.
        if (selfUserData.getRole() == -1) {
            chatLayout.setVisibility(View.GONE);
        } else {
            chatLayout.setVisibility(View.VISIBLE);
        }

    }

    private void updateMicState(UserStatusData userStatusData) {
        // Status flag 2 activates the mic button and unchecks the group mute box; the early
        // returns stop a repeated status from re-applying the same change.
        if (userStatusData.containStatus(2)) {
            if (micTextView.isActivated()) {
                return;
            }
            groupView.muteCheckBox.setChecked(false);
            micTextView.setActivated(true);
            micTextView.setText(getString(R.string.course_online_unmute_voice));
        } else {
            if (!micTextView.isActivated()) {
                return;
            }
            groupView.muteCheckBox.setChecked(true);
            micTextView.setActivated(false);
            micTextView.setText(getString(R.string.course_online_mute_voice));
        }
    }

    private void updateVideoState(UserStatusData userStatusData) {
        // Status flag 1 shows the camera-off icons with the open-video text and hides the camera
        // switch; without it the camera switch appears and the close-video text is shown.
        if (userStatusData.containStatus(1)) {
            if (videoView.isActivated()) {
                return;
            }
            videoView.setActivated(true);
            videoBottomText.setActivated(true);
            cameraLayout.setVisibility(View.GONE);
            videoView.setText(getString(R.string.course_online_open_video));
            videoView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_video_closed, 0, 0);
            videoBottomText.setText(getString(R.string.course_online_open_video));
            videoBottomText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_video_closed, 0, 0);


        } else {
            if (!videoView.isActivated()) {
                return;
            }
            cameraLayout.setVisibility(View.VISIBLE);
            videoView.setActivated(false);
            videoView.setText(getString(R.string.course_online_close_video));
            videoView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_video, 0, 0);
            videoBottomText.setActivated(false);
            videoBottomText.setText(getString(R.string.course_online_close_video));
            videoBottomText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_video, 0, 0);
        }
    }

    private void updateRole(UserStatusData userStatusData) {
        // A null status counts as role 0; roles above 0 make the title clickable and, for role 2
        // inside a known group, show the group name in mode 1, otherwise the QR icon; lower roles
        // make it plain and unclickable.
        int role = userStatusData == null ? 0 : userStatusData.getRole();
        if (role > 0) {
            if (titleView.isActivated()) {
                return;
            }
            updateBottomBar(role);
            titleView.setOnClickListener(clickListener);
            titleView.setActivated(true);
            if (manager.currentToken != null && role == 2) {
                LessonGroup group = manager.findGroupById(manager.currentToken.getGroupid());
                if (group != null) {
                    groupView.setMode(1);
                    titleView.setText(group.getGroupName());
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_group_down_arrow, 0);
                    return;
                }
            }
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_meeting_qrcode, 0, 0, 0);
            titleView.setCompoundDrawablePadding(DensityUtils.dp2px(this, 5.0F));
        } else {
            if (!titleView.isActivated()) {
                return;
            }
            updateBottomBar(role);
            titleView.setOnClickListener(null);
            titleView.setActivated(false);
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            titleView.setCompoundDrawablePadding(0);
        }
    }

    private void updateScreenShareState(boolean isScreenShare) {
        // The share button is redrawn only when the requested state differs from its activated
        // flag.
        if (isScreenShare == screenShareView.isActivated()) {
            return;
        }

        screenShareView.setActivated(isScreenShare);
        if (isScreenShare) {
            screenShareView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_share, 0, 0);
            screenShareView.setText(getString(R.string.course_online_screen_share_now));
        } else {
            screenShareView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_unshare, 0, 0);
            screenShareView.setText(getString(R.string.course_online_screen_share));
        }
    }

    @Override
    public void onNetWorkQualityChanged(int networkQuality, boolean isSelfNetwork) {
        // For this device, poor quality shows a weak-network toast, bad quality shows the loading
        // overlay, and any other value hides it; for others only poor quality matters and shows
        // the share-specific toast.
        if (isSelfNetwork) {
            if (networkQuality == LessonOnlineManager.NetWorkQuality.QUALITY_POOR.ordinal()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long currentTime = System.currentTimeMillis();

                        // Toasts at least 20 seconds apart: one at 0 s, a second at 15 s is
                        // dropped, a third at 25 s is shown.
                        if (currentTime - lastWeakNetToastTime < 20 * 1000) return;

                        if (ActivityUtils.isFinishing(LesssonOnlineActivitySw.this)) {
                            return;
                        }

                        lastWeakNetToastTime = System.currentTimeMillis();
                        ToastUtils.show(LesssonOnlineActivitySw.this, R.string.course_online_weak_net_notice);
                    }
                });
            } else if (networkQuality == LessonOnlineManager.NetWorkQuality.QUALITY_BAD.ordinal()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }
        } else if (networkQuality == LessonOnlineManager.NetWorkQuality.QUALITY_POOR.ordinal()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long currentTime = System.currentTimeMillis();

                    if (currentTime - lastWeakNetToastTime < 20 * 1000) return;

                    if (ActivityUtils.isFinishing(LesssonOnlineActivitySw.this)) {
                        return;
                    }

                    lastWeakNetToastTime = System.currentTimeMillis();
                    ToastUtils.show(LesssonOnlineActivitySw.this, getString(R.string.course_online_screen_share_on_weak_net));
                }
            });
        }
    }

    @Override
    public void onMemberChanged(final int count) {
        // Member changes are re-posted as a MemberCountEvent for other subscribers.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new MemberCountEvent(count));
            }
        });
    }

    @Override
    public void onTimeUpdated(final String time) {
        timeView.setText(time);
    }

    @Override
    public void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        showSpeakers(speakers, totalVolume);
    }

    private void showSpeakers(final IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isFinishing(LesssonOnlineActivitySw.this)) {
                    return;
                }
                // An empty report schedules clearing of the speaker line in 2 seconds instead of
                // clearing it at once.
                if (speakers == null || speakers.length <= 0) {
                    handler.sendEmptyMessageDelayed(MSG_CLEAR_SPEAKING, 2 * 1000);
                    return;
                }

                String speakingNames = "";
                for (int i = 0; i < speakers.length; i++) {
                    IRtcEngineEventHandler.AudioVolumeInfo speaker = speakers[i];

                    if (UserStatusManager.isOffsetUid(speaker.uid)) {
                        continue;
                    }

                    // This device's entry, uid 0 or selfUid, is skipped while its status has flag
                    // 2.
                    if (speaker.uid == 0 || speaker.uid == UserStatusManager.getInstance().selfUid) {
                        //自己
                        UserStatusData userStatusData = UserStatusManager.getInstance().getSelfStatus();
                        if (null != userStatusData) {
                            if (userStatusData.containStatus(2)) {
                                continue;
                            }
                        }
                    }

                    String speakingUid = "" + speaker.uid;

                    Logger2.log(TAG, speakingUid + "-------volume=======" + speaker.volume);
                    // Only uids of at least two digits with volume above 20 are listed, so the uid
                    // 0 entry ("0", one character) never appears.
                    if (speakingUid.length() > 1 && speaker.volume > 20 && !TextUtils.isEmpty(speakingUid)) {
                        ContactPersonInfo contactPersonInfo = getContactInfo(speakingUid);
                        // Unknown speakers are listed under their uid and looked up in the
                        // background; loadContactInfo later swaps in the name.
                        if (contactPersonInfo == null) {
                            contactPersonInfo = new ContactPersonInfo();
                            contactPersonInfo.setUid(speakingUid);
                            loadContactInfo(speakingUid);
                        }
                        // Names are joined with commas and the final comma is removed below, e.g.
                        // "A," then "B," becomes "A,B".
                        speakingNames = speakingNames.concat(contactPersonInfo.getShowName()).concat(",");
                    }
                }
                if (!TextUtils.isEmpty(speakingNames)) {
                    speakingNames = speakingNames.substring(0, speakingNames.length() - 1);
                }

                if (!TextUtils.isEmpty(speakingNames)) {
                    // A new name cancels any pending clear; the line is shown only on page 0
                    // outside full screen.
                    handler.removeMessages(MSG_CLEAR_SPEAKING);
                    speakerListView.setText(getString(R.string.course_online_speeking) + speakingNames);
                    if (currentPage == 0 && !isFullScreen) {
                        speakerListView.setVisibility(View.VISIBLE);
                    } else {
                        speakerListView.setVisibility(View.GONE);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(MSG_CLEAR_SPEAKING, 2 * 1000);
                }
            }
        });
    }

    /**
     * When contact details arrive, the speaker text is patched in place: the puid is replaced by
     * the display name when it appears between commas, at the end after a comma, or at the start
     * before one, or when it is the whole text.
     */
    private void loadContactInfo(final String unionId) {
        ContactLoader.getInstance(this).getPersonInfo(unionId, new ContactLoader.ContactCallback() {
            @Override
            public void onFound(ContactPersonInfo contactPersonInfo) {

                final Activity activity = LesssonOnlineActivitySw.this;
                if (ActivityUtils.isFinishing(activity)) {
                    return;
                }

                if (contactPersonInfo != null) {
                    String speakerText = speakerListView.getText().toString();

                    if (!TextUtils.isEmpty(speakerText)) {

                        if (speakerText.contains(",")) {
                            //多个人说话
                            if (speakerText.contains("," + contactPersonInfo.getPuid() + ",")) {
                                speakerText = speakerText.replace("," + contactPersonInfo.getPuid() + ",", "," + contactPersonInfo.getShowName() + ",");
                            } else if (speakerText.endsWith("," + contactPersonInfo.getPuid())) {
                                String endMark = "," + contactPersonInfo.getPuid();
                                speakerText = speakerText.substring(0, speakerText.length() - endMark.length()).concat("," + contactPersonInfo.getShowName());
                            } else if (speakerText.startsWith(contactPersonInfo.getPuid() + ",")) {
                                speakerText = speakerText.replaceFirst(contactPersonInfo.getPuid() + ",", contactPersonInfo.getShowName() + ",");
                            }
                            speakerListView.setText(speakerText);
                        } else {
                            //一个人说话
                            if (TextUtils.equals(contactPersonInfo.getPuid(), speakerText)) {
                                speakerText = contactPersonInfo.getShowName();
                                speakerListView.setText(speakerText);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNotFound() {

            }
        });
    }

    public ContactPersonInfo getContactInfo(String id) {
        ContactPersonInfo contactPersonInfo = null;
        try {
            // Any Throwable from the contact lookup is printed and treated as not found.
            contactPersonInfo = ContactManager.getInstance(this).getPersonInfo(id);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return contactPersonInfo;
    }

    @Override
    public void onGroupClick(LessonGroup lessonGroup) {

        // The first help message for this group is removed and answered with action 1; the loop
        // breaks right after the remove, so the list is not iterated further after being changed.
        List<HelpMessage> list = LessonOnlineManager.getInstance(this).getHelpMessages();
        if (list != null && !list.isEmpty()) {
            HelpMessage helpMessage = null;
            for (HelpMessage message : list) {
                if (TextUtils.equals(message.getGroupId(), "" + lessonGroup.getGroupId())) {
                    list.remove(message);
                    helpMessage = message;
                    break;
                }
            }
            // Called whenever the list is not empty, with null when no message matched this group.
            LessonOnlineManager.getInstance(this).replyHelp(1, helpMessage);
        }
        enterGroup(lessonGroup);
    }

    private void enterGroup(final LessonGroup lessonGroup) {
        // Entering a group switches the panel to mode 1, shows the group name with a down arrow,
        // moves the manager to the group and shows the role-0 bottom bar.
        groupView.setVisibility(View.GONE);
        groupView.setMode(1);
        titleView.setText(lessonGroup.getGroupName());
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_group_down_arrow, 0);
        manager.switchGroup(lessonGroup.getGroupId());
        updateBottomBar(0);
        updateUnreadCount();
    }

    private void updateUnreadCount() {
        String chatId = manager.chatId;
        // An empty chat id leaves the badge as it is; counts above 99 show "99+", and 0 or no
        // conversation hides it.
        if (!TextUtils.isEmpty(chatId)) {
            EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(chatId);
            if (emConversation != null) {
                int unreadCount = emConversation.getUnreadMsgCount();
                if (unreadCount > 0) {
                    String unreadText = unreadCount > 99 ? "99+" : String.valueOf(unreadCount);
                    unreadView.setText(unreadText);
                    unreadView.setVisibility(View.VISIBLE);
                } else {
                    unreadView.setVisibility(View.GONE);
                }
            } else {
                unreadView.setVisibility(View.GONE);
            }
        }
    }

    private void addNote() {
        // The floating view is shown before the note editor opens, with the current forward page
        // attached.
        manager.showFloatView();
        CreateNoteLauncher.start(LesssonOnlineActivitySw.this, null, 11, manager.getForwardPage(), null, false, true, true, true, true, null, false, -1, "", null, null, "", "", "", 0, "");
    }


    @Override
    public void onHelpMessageAction(final int action, final HelpMessage message) {
        if (message == null) {
            return;
        }
        // The message is removed and the list redrawn before the reply is sent; accepting (action
        // 1) also enters the message's group after 200 ms if that group is known.
        LessonOnlineManager.getInstance(this).getHelpMessages().remove(message);
        helpMessageView.refresh();
        LessonOnlineManager.getInstance(this).replyHelp(action, message);

        final LessonGroup group = LessonOnlineManager.getInstance(this).findGroup(message.getGroupId());
        if (group == null) {
            return;
        }

        if (action == 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enterGroup(group);
                }
            }, 200);
        }
    }

    public void setWindowFullScreen(Boolean isFullScreen) {
        // Sets or clears FLAG_FULLSCREEN on the window to match the in-app full-screen state.
        if (isFullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    public void muteRemoteVideo(UserStatusData userStatusData, boolean mute) {

        // Users with status flag 1 are skipped, so only users with camera on are muted or unmuted.
        if (userStatusData != null && !userStatusData.containStatus(1)) {
            LessonOnlineManager.logDebug("------muteVideo---------mute===" + mute + "----uid===" + userStatusData.mUid);
            Logger2.log("LessonOnlineManager", "------muteVideo---------mute===" + mute + "----uid===" + userStatusData.mUid);
            LessonOnlineManager.getInstance(this).muteRemoteVideo(userStatusData.mUid, mute);
        }
    }

    public void toggleVideo() {
        // Does nothing without any statuses or without a self texture view.
        if (UserStatusManager.getInstance().getUserStatuses().size() == 0) {
            return;
        }

        if (getSelfTextureView() == null) {
            return;
        }

        UserStatusData selfUserData = UserStatusManager.getInstance().findByUid(UserStatusManager.getInstance().selfUid);
        if (selfUserData != null) {
            // With status flag 1 the manager's open-video dialog handles turning the camera on;
            // because that case returns, the call below always passes true.
            if (selfUserData.containStatus(1)) {
                manager.showOpenVideoDialog((Context) LesssonOnlineActivitySw.this);
                return;
            }
            manager.muteLocalVideo(!selfUserData.containStatus(1));
        }
    }

    private TextureView getSelfTextureView() {
        // Returns the texture view of this device's user, or null when the self status is not
        // found.
        UserStatusData selfUserData = UserStatusManager.getInstance().findByUid(UserStatusManager.getInstance().selfUid);
        if (selfUserData != null) {
            return selfUserData.mView;
        }
        return null;
    }


}
