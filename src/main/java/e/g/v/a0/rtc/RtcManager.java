/*
 * Runs a one-to-one voice call by combining an RTC engine for media with IM messages for
 * signalling. fetchToken stores the peer, the channel and the needJoin flag, then loads an app id
 * and token over HTTP; when isAuto is set it calls startJoin, which builds a new engine and joins
 * the channel. When the join succeeds and needJoin is set, the invite text message goes to
 * userName. Incoming CallEvents from the default EventBus reach dealEvent on the main thread,
 * which replies through sendCmdMessage and reports progress to VoiceCallManager's state listener
 * and the EaseCallKit call listener. release unregisters from the bus, destroys the engine and
 * clears the shared instance.
 */
package e.g.v.a0.rtc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.rtc.EaseCallKit;
import com.elnoren.mobile.chat.rtc.base.EaseCallEndReason;
import com.elnoren.mobile.chat.rtc.base.EaseCallType;
import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;
import com.elnoren.mobile.chat.rtc.utils.EaseCallState;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EMLog;

import e.g.h.w.ObjectUtils;
import app.core.common.base.AppContext;
import app.core.common.log.Logger2;
import app.core.base.net.ApiClient;
import e.g.v.a0.m.ChatApi;
import e.g.v.a0.rtc.b.EaseCallListener;
import e.g.v.a0.rtc.c.CallAlertEvent;
import e.g.v.a0.rtc.c.CallAnswerEvent;
import e.g.v.a0.rtc.c.CallConfirmCalleeEvent;
import e.g.v.a0.rtc.c.CallConfirmRingEvent;
import e.g.v.a0.rtc.c.CallEvent;
import e.g.v.a0.rtc.c.CallInviteEvent;
import e.g.v.a0.rtc.d.CallKeys;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.UserInfo;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * rtc sdk封装管理器
 */
public class RtcManager {

    public static final String TAG = "RtcManager";

    /**
     * Application context from AppContext; used for the Toast and for every VoiceCallManager
     * lookup.
     */
    public Context context;
    /**
     * Created lazily by getInstance and set back to null by release, so the next getInstance
     * builds and registers a fresh manager.
     */
    public static RtcManager instance;
    /**
     * The peer's username, set only by fetchToken. Every CMD and invite message is addressed to
     * it, and its conversation is where sent signalling messages are deleted.
     */
    public String userName;
    public String channelName;//声网rtc频道名
    public String videoToken;//声网rtcToken
    public String appId;     //声网appid
    public RtcEngine rtcEngine;
    /**
     * Cleared when an invite is sent and set on any CALL_ALERT. A CALL_ANSWER with a ringing
     * result is confirmed only while this is true; otherwise the call ends as busy.
     */
    public volatile boolean isRinging = false;//呼叫过程是否开始振铃
    /**
     * Passed as the call type in every onCallEnded report made here.
     */
    public EaseCallType callType = EaseCallType.SINGLE_VOICE_CALL;//音视频类型
    /**
     * Read once when the manager is constructed, so a listener installed on EaseCallKit later is
     * picked up only by a new instance.
     */
    public EaseCallListener callListener = EaseCallKit.getInstance().getCallListener();//通话监听
    /**
     * Read by onJoinChannelSuccess to decide whether to send the invite; every startJoin
     * overwrites it.
     */
    public boolean needJoin; //加入频道成功后是否需要发送邀请通知

    public RtcManager() {
        this.context = AppContext.getInstance().getContext();
        // Registration lets dealEvent receive CallEvents; release must unregister, or the bus
        // keeps this instance alive.
        EventBus.getDefault().register(this);
    }

    public static RtcManager getInstance() {
        if (instance == null) {
            instance = new RtcManager();
        }
        return instance;
    }


    /**
     * 获取rtc声网token
     */
    public void fetchToken(final String username, String channelName, final boolean isAuto, final boolean needJoin) {
        Logger2.debug("username = " + username);
        // Channel, peer and flag are stored before the request starts, so the asynchronous
        // callback can join with them.
        this.channelName = channelName;
        this.userName = username;
        this.needJoin = needJoin;
        // The account puid is sent with the channel name to get the token; joinChannelInternal
        // also uses it as the RTC uid.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        ApiClient.withBaseUrl("https://im.example/")
                .create(ChatApi.class)
                .getRtcToken(puid, channelName).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A failed HTTP status or an empty body is reported through the same "token
                // failed" path as a transport failure.
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    showTokenError();
                } else {
                    String result = response.body();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The body must be a JSON object with a "msg" object. If "msg" is missing,
                        // getJSONObject throws and the catch reports failure. Missing fields
                        // become empty strings via optString, and tryJoinChannel then rejects
                        // them.
                        JSONObject object = jsonObject.getJSONObject("msg");
                        String rtc_appid = object.optString("rtc_appid");
                        String rtc_video_token = object.optString("rtc_video_token");
                        appId = rtc_appid;
                        videoToken = rtc_video_token;
                        // With isAuto false the credentials are only stored; the caller joins
                        // later through startJoin or joinChannel.
                        if (isAuto) {
                            startJoin(needJoin);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showTokenError();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger2.debug("....error......" + t.toString());
                showTokenError();
            }
        });
    }

    /**
     * Shared failure report for a failed token request, an engine creation error and missing
     * credentials; all of them raise the same message.
     */
    private void showTokenError() {
        VoiceCallManager.getInstance(context).onCallFailed("获取token失败");
    }

    /**
     * Dispatches on callAction and casts to the matching event subclass, so each action must
     * arrive with its own subclass.
     */
    @Subscribe(priority = 0, threadMode = ThreadMode.MAIN)
    public void dealEvent(CallEvent event) {
        if (event != null) {
            Logger2.debug("dealEvent event = " + event.callAction);
            switch (event.callAction) {
                case CALL_ALERT:// 比较callId，回复振铃确认
                    CallAlertEvent alertEvent = (CallAlertEvent) event;
                    // The names are odd: message_id holds the callee device id and message_from
                    // holds the call id that is compared below.
                    String message_id = alertEvent.calleeDevId;
                    String message_from = alertEvent.callId;
                    CallConfirmRingEvent ringEvent = new CallConfirmRingEvent();
                    // The ring is confirmed as valid only for the current callId and only while
                    // the call is not yet answered. Alerts from other devices after an answer get
                    // valid=false.
                    if (TextUtils.equals(message_from, EaseCallKit.getInstance().getCallId()) &&
                            EaseCallKit.getInstance().getCallState() != EaseCallState.CALL_ANSWERED) {
                        //同一通话且未被接听
                        ringEvent.calleeDevId = message_id;
                        ringEvent.valid = true;
                        sendCmdMessage(ringEvent);
                    } else {
                        ringEvent.calleeDevId = message_id;
                        ringEvent.valid = false;
                        sendCmdMessage(ringEvent);
                    }
                    // Set whether or not the confirmation was valid.
                    isRinging = true;
                    break;
                case CALL_CANCEL: // 呼叫 被叫方 接收到的通知
                    Logger2.debug("CALL_CANCEL 对方取消发起通话..");
                    // The caller cancelled. The state listener sees DISCONNECTED and the call
                    // listener gets a remote-cancel end reason.
                    notifyCallState(EMCallStateChangeListener.CallState.DISCONNECTED, EMCallStateChangeListener.CallError.ERROR_NONE);
                    if (callListener != null) {
                        callListener.onCallEnded(callType, channelName, EaseCallEndReason.EaseCallEndReasonRemoteCancel, 0);
                    }
                    break;
                case CALL_ANSWER:
                    CallAnswerEvent answerEvent = (CallAnswerEvent) event;
                    boolean isAudioMode = answerEvent.switchToVoice;
                    // The reply copies both device ids and the result from the answer, then is
                    // sent as a confirm-callee command.
                    CallConfirmCalleeEvent calleeEvent = new CallConfirmCalleeEvent();
                    calleeEvent.calleeDevId = answerEvent.calleeDevId;
                    calleeEvent.callerDevId = answerEvent.callerDevId;
                    calleeEvent.result = answerEvent.result;
                    if (TextUtils.equals(calleeEvent.result, CallKeys.RESULT_RINGING)) {
                        // A ringing result without an earlier CALL_ALERT on this side is treated
                        // as busy: e.g. an answer arriving after a new invite reset isRinging.
                        if (isRinging) {
                            Logger2.debug("CALL_ANSWER mConfirm_ring..");
                            sendCmdMessage(calleeEvent); //发送 呼叫被叫了
                        } else {
                            notifyCallState(EMCallStateChangeListener.CallState.DISCONNECTED, EMCallStateChangeListener.CallError.ERROR_BUSY);
                            if (callListener != null) {
                                callListener.onCallEnded(callType, channelName, EaseCallEndReason.EaseCallEndReasonBusy, 0);
                            }
                        }
                    } else {
                        if (TextUtils.equals(calleeEvent.result, CallKeys.RESULT_ACCEPT)) {
                            //  接听
                            Logger2.debug("CALL_ANSWER 被叫方 接听..");
                            // Marked answered before the confirmation is sent, so any CALL_ALERT
                            // that arrives later for this call is answered with valid=false.
                            EaseCallKit.getInstance().setCallState(EaseCallState.CALL_ANSWERED);
                            sendCmdMessage(calleeEvent); //发送 接听成功了
                            // 接听之后 需要重置为 音频模式
                            if (isAudioMode) {
                                // Only the shared EaseCallKit type is switched; this manager's
                                // callType field is left as it was.
                                EaseCallKit.getInstance().setCallType(EaseCallType.SINGLE_VOICE_CALL);
                            }
                        } else if (TextUtils.equals(calleeEvent.result, CallKeys.RESULT_REFUSE)) {
                            //  拒接
                            sendCmdMessage(calleeEvent);
                            // Any result other than ringing, accept or refuse is ignored.
                            notifyCallState(EMCallStateChangeListener.CallState.DISCONNECTED, EMCallStateChangeListener.CallError.REJECTED);
                        }
                    }
                    break;
                case CALL_CONFIRM_CALLEE:
                    CallConfirmCalleeEvent calleeEvent1 = (CallConfirmCalleeEvent) event;
                    String message_id1 = calleeEvent1.calleeDevId;
                    String state = calleeEvent1.result;
                    // If the confirmed callee device is this device, the confirmation refers to
                    // this device's own answer. Otherwise another device of the same account took
                    // the call, so this side shows a notice, leaves and ends with
                    // handled-on-other-device.
                    if (TextUtils.equals(message_id1, EaseCallKit.deviceId)) {
                        // 自己此端操作的
                        if (TextUtils.equals(state, CallKeys.RESULT_ACCEPT)) {
                            //用户接听
                            EaseCallKit.getInstance().setCallState(EaseCallState.CALL_ANSWERED);
                            // Relies on appId and videoToken from an earlier fetchToken; without
                            // them tryJoinChannel reports a token failure.
                            startJoin(false);   //加入频道，不发送邀请
                            notifyCallState(EMCallStateChangeListener.CallState.ACCEPTED, EMCallStateChangeListener.CallError.ERROR_NONE);
                        } else if (TextUtils.equals(state, CallKeys.RESULT_REFUSE)) {
                            exitChannel();
                        }
                    } else {
                        // Stays null for results other than accept or refuse.
                        String showText = null;
                        if (TextUtils.equals(state, CallKeys.RESULT_ACCEPT)) {
                            showText = "已经在其他设备接听";
                        } else if (TextUtils.equals(state, CallKeys.RESULT_REFUSE)) {
                            showText = "已经在其他设备拒绝";
                        }
                        Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
                        exitChannel();
                        if (callListener != null) {
                            callListener.onCallEnded(callType, channelName, EaseCallEndReason.EaseCallEndReasonHandleOnOtherDevice, 0);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Handler given to RtcEngine.create in initializeEngine and detached in exitChannel. Most
     * callbacks only log; error, user joined, user offline and join success change call state.
     */
    public final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onError(int err) {
            super.onError(err);
            Logger2.debug("IRtcEngineEventHandler onError:" + err);
            if (callListener != null) {
                // The raw engine error code is forwarded with RTC_ERROR; the call itself is not
                // ended here.
                callListener.onCallError(EaseCallKit.EaseCallError.RTC_ERROR, err, "rtc error");
            }
        }


        // 响应当前频道内成功加入一个新的用户（communication）或主播（live broadcast）的回调
        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            Logger2.info("onUserJoined uid = " + uid);
            // A remote user entering the channel is what marks the call as accepted on this side.
            notifyCallState(EMCallStateChangeListener.CallState.ACCEPTED, EMCallStateChangeListener.CallError.ERROR_NONE);
            VoiceCallManager.getInstance(context).onRemoteUserJoined();
        }

        // 响应用户（communication）或主播（live broadcast）离开当前频道的回调
        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            Logger2.debug("onUserOffline uid = " + uid + " ;reason = " + reason);
            // Any remote departure ends the call as DISCONNECTED; the reason code is only logged.
            notifyCallState(EMCallStateChangeListener.CallState.DISCONNECTED, EMCallStateChangeListener.CallError.ERROR_NONE);

        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Logger2.debug("onJoinChannelSuccess channel:" + channel + " ; uid = " + uid);
            // Only a join started with needJoin set sends the invite, and it uses the channel the
            // engine reports. The type comes from EaseCallType.getfrom(0), not from callType.
            if (needJoin) {
                sendInviteMessage(EaseCallType.getfrom(0), channel);
            }
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            Logger2.info("-----onConnectionStateChanged----------state = " + state + "; reason = " + reason);
        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            super.onClientRoleChanged(oldRole, newRole);
            Logger2.debug("-----onClientRoleChanged----------");
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            Logger2.debug("-----onLeaveChannel----------");
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            Logger2.debug("-----onRejoinChannelSuccess----------");
        }

        @Override
        public void onLocalUserRegistered(int uid, String userAccount) {
            super.onLocalUserRegistered(uid, userAccount);
            Logger2.debug("-----onLocalUserRegistered----------");
        }

        @Override
        public void onUserInfoUpdated(int uid, UserInfo userInfo) {
            super.onUserInfoUpdated(uid, userInfo);
            Logger2.debug("-----onUserInfoUpdated----------");
        }


    };

    /**
     * Fetches VoiceCallManager's listener and forwards the state and error; does nothing when no
     * listener is set.
     */
    private void notifyCallState(EMCallStateChangeListener.CallState state, EMCallStateChangeListener.CallError error) {
        if (VoiceCallManager.getInstance(context).getCallStateListener() != null) {
            VoiceCallManager.getInstance(context).getCallStateListener().onCallStateChanged(state, error);
        }
    }


    /**
     * 释放rtc通话模块
     **/
    public void release() {
        // Unregistering first stops new CallEvents from arriving while the engine is torn down.
        EventBus.getDefault().unregister(this);
        // The channel is left and the native engine destroyed before the reference is dropped.
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            RtcEngine.destroy();
        }
        rtcEngine = null;
        // Dropping the shared instance makes the next getInstance create a new, re-registered
        // manager.
        RtcManager.instance = null;
        Logger2.info("release rtc");
    }

    private void initializeEngine(String appId) {
        Logger2.debug("initializeEngine...");
        try {
            // Any earlier engine is destroyed before a new one is created, so every join gets a
            // fresh engine with rtcEventHandler attached. This also undoes removeHandler from
            // exitChannel.
            if (this.rtcEngine != null) {
                RtcEngine.destroy();
            }
            this.rtcEngine = RtcEngine.create(context, appId, rtcEventHandler);
            // 频道场景：直播场景，角色：主播
            rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            rtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        } catch (Exception e) {
            // A creation failure is reported as a token failure; joinChannelInternal then checks
            // rtcEngine for null.
            showTokenError();
            Logger2.debug(Log.getStackTraceString(e));
        }
    }


    /**
     * 加入音视频频道
     *
     * @param channelName 频道名
     */
    public void joinChannel(String channelName) {
        // Join path that uses stored credentials and never sends an invite.
        this.channelName = channelName;
        startJoin(false);
    }


    /**
     * 开始加入音视频频道
     *
     * @param needJoin 是否需要邀请
     */
    public void startJoin(boolean needJoin) {
        this.needJoin = needJoin;
        // Uses the credentials stored by fetchToken, so fetchToken must have succeeded first.
        tryJoinChannel(appId, videoToken);
    }


    /**
     * 音视频频道初始化 监听
     */
    private void tryJoinChannel(String appId, String videoToken) {
        // Both credentials must be non-empty. An empty channel only logs and returns, without
        // reporting a failure to VoiceCallManager.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(videoToken)) {
            if (TextUtils.isEmpty(channelName)) {
                Logger2.error("channel is null");
                return;
            }
            Logger2.info("joinChannel: rtcChannelName = " + channelName);
            joinChannelInternal(appId, videoToken, channelName);
        } else {
            Logger2.error("error: not support RTC");
            showTokenError();
        }
    }

    /**
     * 加入音视频频道
     *
     * @param appId      声网appId
     * @param rtcToken   rtcToken
     * @param rtcChannel channel
     */
    private void joinChannelInternal(String appId, String rtcToken, String rtcChannel) {
        initializeEngine(appId);
        if (rtcEngine == null) {
            Logger2.error("joinChannel error,  rtc sdk init fatal ");
            return;
        }
        //频道模式 -通讯模式
        rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Arguments are token, channel, optional info "rtc_call" and an integer uid converted from
        // the account puid.
        rtcEngine.joinChannel(rtcToken, rtcChannel, "rtc_call", ObjectUtils.toInt((Object) puid));
    }

    /**
     * 退出音视频频道
     */
    public void exitChannel() {
        Logger2.debug("exitChannel");
        // The engine is left and detached but not destroyed; the next join destroys it in
        // initializeEngine.
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            rtcEngine.removeHandler(rtcEventHandler);
        }
        EaseCallKit.getInstance().setCallState(EaseCallState.CALL_IDLE);
        // Clearing the callId makes the next sendInviteMessage create a new UUID.
        EaseCallKit.getInstance().setCallId(null);
    }


    /**
     * 各个指令发送方法
     */
    public void sendCmdMessage(final CallEvent event) {
        Logger2.debug("正在使用声网sendCmdMsg = " + (event == null ? "" : event.callAction));
        String username = userName;
        // send cmd
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        // Every signalling command uses the "rtcCall" action with its details held in message
        // attributes.
        final EMCmdMessageBody body = new EMCmdMessageBody("rtcCall");
        message.setTo(username);
        message.addBody(body);
        // Only a cancel may be stored for offline delivery; ring and answer confirmations reach
        // the peer only while it is online.
        if (event.callAction.equals(EaseCallAction.CALL_CANCEL)) {
            // 取消通话的cmd 允许离线投递
            body.deliverOnlineOnly(false);
        } else {
            body.deliverOnlineOnly(true);
        }
        // Attributes common to all commands: action, this device as caller, the current callId, a
        // send timestamp and the message type marker.
        message.setAttribute(CallKeys.CALL_ACTION, event.callAction.state);
        message.setAttribute(CallKeys.CALLER_DEVICE_ID, EaseCallKit.deviceId);
        message.setAttribute(CallKeys.CALL_ID, EaseCallKit.getInstance().getCallId());
        message.setAttribute(CallKeys.TIMESTAMP, System.currentTimeMillis());
        message.setAttribute(CallKeys.MSG_TYPE, CallKeys.MSG_TYPE_VALUE);

        // Action-specific fields follow. For CALL_ANSWER, the caller device id written above is
        // replaced with the event's own value.
        if (event.callAction == EaseCallAction.CALL_CONFIRM_RING) {
            message.setAttribute(CallKeys.CALL_STATUS, ((CallConfirmRingEvent) event).valid.booleanValue());
            message.setAttribute(CallKeys.CALLEE_DEVICE_ID, ((CallConfirmRingEvent) event).calleeDevId);
        } else if (event.callAction == EaseCallAction.CALL_CONFIRM_CALLEE) {
            message.setAttribute(CallKeys.CALL_RESULT, ((CallConfirmCalleeEvent) event).result);
            message.setAttribute(CallKeys.CALLEE_DEVICE_ID, ((CallConfirmCalleeEvent) event).calleeDevId);
        } else if (event.callAction == EaseCallAction.CALL_ANSWER) {
            message.setAttribute(CallKeys.CALL_RESULT, ((CallAnswerEvent) event).result);
            message.setAttribute(CallKeys.CALLEE_DEVICE_ID, ((CallAnswerEvent) event).calleeDevId);
            message.setAttribute(CallKeys.CALLER_DEVICE_ID, ((CallAnswerEvent) event).callerDevId);
            message.setAttribute(CallKeys.SWITCH_TO_VOICE, ((CallAnswerEvent) event).switchToVoice);
        }
        // The conversation is created if needed so the sent command can be deleted from it on
        // success or error, keeping signalling out of chat history.
        final EMConversation conversation = EMClient.getInstance().chatManager().getConversation(username, EMConversation.EMConversationType.Chat, true);
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                EMLog.d(TAG, "Invite call success callAction = " + event.callAction);
                conversation.removeMessage(message.getMsgId());
                // 取消通话
                if (event.callAction == EaseCallAction.CALL_CANCEL) {
                    exitChannel();
                    // Requires CALL_CANCEL events to be CallInviteEvent instances. The no-response
                    // end is reported only when cancelledByUser is false.
                    if (!((CallInviteEvent) event).cancelledByUser) {
                        if (callListener != null) {
                            callListener.onCallEnded(callType, channelName, EaseCallEndReason.EaseCallEndReasonRemoteNoResponse, 0);
                        }
                    }
                } else if (event.callAction == EaseCallAction.CALL_CONFIRM_CALLEE) { // 被呼叫方操作
                    // After a refuse or other non-accept result is delivered, the channel is left;
                    // only a refuse produces an onCallEnded report.
                    if (!TextUtils.equals(((CallConfirmCalleeEvent) event).result, CallKeys.RESULT_ACCEPT)) {
                        //挂断、拒绝
                        exitChannel();
                        if (TextUtils.equals(((CallConfirmCalleeEvent) event).result, CallKeys.RESULT_REFUSE)) {
                            if (callListener != null) {
                                callListener.onCallEnded(callType, channelName, EaseCallEndReason.EaseCallEndReasonRefuse, 0);
                            }
                        }
                    }
                } else if (event.callAction == EaseCallAction.CALL_ANSWER) {
                }
            }

            @Override
            public void onError(int code, String error) {
                // Errors are reported as IM_ERROR and the same cleanup runs as on success, but no
                // onCallEnded report is made.
                EMLog.e(TAG, "Invite call error " + code + ", " + error);
                if (conversation != null) {
                    conversation.removeMessage(message.getMsgId());
                }
                if (callListener != null) {
                    callListener.onCallError(EaseCallKit.EaseCallError.IM_ERROR, code, error);
                }
                // 取消通话
                if (event.callAction == EaseCallAction.CALL_CANCEL) {
                    exitChannel();
                } else if (event.callAction == EaseCallAction.CALL_CONFIRM_CALLEE) {
                    if (!TextUtils.equals(((CallConfirmCalleeEvent) event).result, CallKeys.RESULT_ACCEPT)) {
                        //拒绝、挂断
                        exitChannel();
                    }
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
    }


    /**
     * 发送普通文本消息通知被叫方
     */
    public void sendInviteMessage(EaseCallType type, String channelName) {
        Logger2.debug("sendInviteeMsg... channelName = " + channelName);
        // Reset so that only CALL_ALERTs received after this invite count as ringing.
        isRinging = false;
        String st = String.format("来自%s的语音聊天邀请", AccountManager.getInstance().getAccount().getName());
        // Sent as a text message, so the peer sees readable invite text; the call data travels in
        // its attributes.
        EMMessage message = EMMessage.createTxtSendMessage(st, userName);
        message.setAttribute("attChatCall", true);
        message.setAttribute("is_voice_call", true);
        message.setChatType(EMMessage.ChatType.Chat);
        message.setAttribute(CallKeys.CALL_ACTION, EaseCallAction.CALL_INVITE.state);
        message.setAttribute(CallKeys.CHANNEL_NAME, channelName);
        message.setAttribute(CallKeys.CALL_TYPE, type.code);
        message.setAttribute(CallKeys.CALLER_DEVICE_ID, EaseCallKit.deviceId);
        // An invite extension is always attached: the one from EaseCallKit, or an empty JSON
        // object.
        JSONObject jsonObject = EaseCallKit.getInstance().getInviteExt();
        if (jsonObject != null) {
            message.setAttribute(CallKeys.INVITE_EXT, jsonObject);
        } else {
            try {
                JSONObject extObject = new JSONObject();
                message.setAttribute(CallKeys.INVITE_EXT, extObject);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        //环信推送扩展字段
        JSONObject exObject = new JSONObject();
        try {
            exObject.putOpt("isRtcCall", true);
            // The push extension uses EaseCallKit's current call type, not the type parameter.
            exObject.putOpt("callType", EaseCallKit.getInstance().getCallType().code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setAttribute("em_apns_ext", exObject);
        //保存callId到消息中
        if (EaseCallKit.getInstance().getCallId() == null) {
            EaseCallKit.getInstance().setCallId(UUID.randomUUID().toString());
        }
        message.setAttribute(CallKeys.CALL_ID, EaseCallKit.getInstance().getCallId());
        message.setAttribute(CallKeys.TIMESTAMP, System.currentTimeMillis());
        message.setAttribute(CallKeys.MSG_TYPE, CallKeys.MSG_TYPE_VALUE);
        final EMMessage msg = message;
        final EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userName, EMConversation.EMConversationType.Chat, true);

        message.setMessageStatusCallback(new EMCallBack() {

            @Override
            public void onSuccess() {
                EMLog.d(TAG, "Invite call success");
                if (callListener != null) {
                    // onInviteSent fires on success, and on error after onCallError, so a set
                    // listener sees it either way.
                    callListener.onInviteSent();
                }
                conversation.removeMessage(msg.getMsgId());
            }

            @Override
            public void onError(int code, String error) {
                EMLog.e(TAG, "Invite call error " + code + ", " + error);
                if (callListener != null) {
                    callListener.onCallError(EaseCallKit.EaseCallError.IM_ERROR, code, error);
                    callListener.onInviteSent();
                }
                // The invite is removed from the local conversation whether or not sending
                // succeeded.
                conversation.removeMessage(msg.getMsgId());
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
    }

}
