/*
 * Runs an audio-only stream behind a draggable floating ball that shows elapsed time and a looping
 * animation. Construction inflates the layout and configures the streamer; bind then supplies the
 * parameters and starts pushing, and release ends the session. The streamer's callbacks drive the
 * rest: the first success info starts the clock and a once-a-second timer, while errors other than
 * five camera or recording codes stop the stream and schedule a restart 3 seconds later. Touches
 * drag the window within the screen, and a nearly still tap opens the voice activity.
 */
package live.voice;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.voicelive.VoiceActivity;
import com.elnoren.mobile.live.voicelive.VoiceParams;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tby.fixcrash.FixAndroidPCrash;

import app.common.util.ToastUtils;
import app.common.util.DensityUtils;
import app.core.common.log.Logger2;
import app.core.base.net.ApiClient;
import app.core.feature.floatwindow.FloatPositionStore;
import app.core.feature.live.LiveStatus;
import live.model.RecordStartedEvent;
import app.core.feature.record.api.LiveStatusService;
import app.core.feature.stats.LiveLogReporter;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 推流显示View
 */
@NBSInstrumented
public class VoiceBallView extends LinearLayout
        implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener,
        StatsLogReport.OnLogEventListener {
    public final String TAG = VoiceBallView.class.getSimpleName();
    public KSYStreamer streamer;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    /**
     * Touch point inside the view at ACTION_DOWN, subtracted from the raw position so the ball
     * keeps the same grab offset while dragged.
     */
    public float downX, downY;
    /**
     * Screen position at ACTION_DOWN, compared on ACTION_UP with the latest raw position to tell a
     * tap from a drag.
     */
    public float downRawY, downRawX;
    /**
     * Latest screen touch position, refreshed at the start of every touch event before the action
     * is handled.
     */
    public float rawX, rawY;
    /**
     * Largest allowed window x and y, recomputed on each move as display size minus view size.
     */
    public float maxX = 0, maxY = 0;
    public VoiceParams voiceParams;
    public TextView timeText;
    public ImageView icon;
    public static final String PARAMS_KEY = "voice_params";
    /**
     * One shared instance, so removeCallbacks can cancel a pending restart before another is
     * posted.
     */
    public final StartRunnable startRunnable = new StartRunnable();
    /**
     * Set true on the first push-success info and never set back to false in this class, so later
     * success infos do not restart the clock.
     */
    public boolean streaming = false;
    /**
     * elapsedRealtime at the first push success; the shown duration counts from it and is
     * unaffected by wall-clock changes.
     */
    public long startTime = 0;
    public final TimerRunnable timerRunnable = new TimerRunnable();
    /**
     * Receives 1 on each push success, 2 on each error and 3 when recording stops.
     */
    public RecordStateListener listener;
    public AnimationDrawable animation;

    /**
     * Every constructor runs init, so the streamer exists before bind is called.
     */
    public VoiceBallView(Context context) {
        super(context);
        init();
    }

    public VoiceBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceBallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Stores the parameters and starts pushing at once, then loops the ball animation; the
     * background resource must be an AnimationDrawable or the cast throws.
     */
    public void bind(VoiceParams voiceParams) {
        this.voiceParams = voiceParams;
        startStream();
        icon.setBackgroundResource(R.drawable.voice_record_ball_anim);
        animation = (AnimationDrawable) icon.getBackground();
        animation.setOneShot(false);
        animation.start();
    }

    /**
     * moveBall changes x and y on these params and applies them with updateViewLayout, and
     * ACTION_UP reads them, so they must be set before the ball can be touched.
     */
    public void setWindowParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    /**
     * Each tick redraws the time, and updateTimeText reposts this runnable, giving a one-second
     * loop until stopTimer removes it.
     */
    public class TimerRunnable implements Runnable {
        @Override
        public void run() {
            updateTimeText();
        }
    }

    private void init() {
        inflateViews();
        initStreamer();
    }

    private void inflateViews() {
        // Kept for moveBall, which reads the display size and updates the window layout.
        windowManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        inflate(getContext(), R.layout.voice_recording_ball, this);
        icon = findViewById(R.id.iv);
        timeText = findViewById(com.fanzhou.R.id.tvTime);
        timeText.setText("00:00");
    }

    /**
     * Builds the report sent on push failure with logType 2; unlike the other two builders, it
     * nests data as an object rather than a JSON string. Any exception, including one from a null
     * voiceParams, is printed and whatever was built so far is returned, for example only the type
     * field.
     */
    private String buildDebugLogJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("type", 2);
            JSONObject objData = new JSONObject();
            objData.put("liveId", voiceParams.getLiveId());
            objData.put("streamName", voiceParams.getStreamName());
            objData.put("vdoid", voiceParams.getVdoid());
            objData.put("mp4Url", voiceParams.getMp4Url());
            objData.put("logType", 2);
            data.put("data", objData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return NBSJSONObjectInstrumentation.toString(data);
    }

    /**
     * "data" 字段为 JSON 字符串
     */
    private String buildStreamLogJson() {
        // Sent on every push-success info; logType 1 distinguishes it from the failure report (2)
        // and the stop report (0).
        JSONObject data = new JSONObject();
        try {
            data.put("type", 2);
            JSONObject objData = new JSONObject();
            objData.put("liveId", voiceParams.getLiveId());
            objData.put("streamName", voiceParams.getStreamName());
            objData.put("vdoid", voiceParams.getVdoid());
            objData.put("logType", 1);
            objData.put("mp4Url", voiceParams.getMp4Url());
            data.put("data", NBSJSONObjectInstrumentation.toString(objData));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return NBSJSONObjectInstrumentation.toString(data);
    }

    /**
     * Sent when recording stops, with logType 0 and data stored as a string like the success
     * report.
     */
    private String buildPushLogJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("type", 2);
            JSONObject objData = new JSONObject();
            objData.put("liveId", voiceParams.getLiveId());
            objData.put("streamName", voiceParams.getStreamName());
            objData.put("mp4Url", voiceParams.getMp4Url());
            objData.put("vdoid", voiceParams.getVdoid());
            objData.put("logType", 0);
            data.put("data", NBSJSONObjectInstrumentation.toString(objData));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return NBSJSONObjectInstrumentation.toString(data);
    }

    /**
     * Stops pushing but, unlike stopRecording, leaves the streaming status, listener and timer
     * untouched, since onPushFailed posts a restart afterwards.
     */
    private void stopStreamer() {
        if (streamer != null) {
            streamer.stopStream();
        }
    }

    /**
     * Sends the failure report only when the function tag is 1, then toasts, stops the stream and
     * queues a restart. Removing any pending restart first means repeated errors within 3 seconds
     * leave one restart queued, timed from the latest error: errors at 0 ms and 2000 ms restart at
     * 5000 ms.
     */
    private void onPushFailed() {
        if (voiceParams != null &&
                voiceParams.getFunConfigs() != null &&
                voiceParams.getFunConfigs().getFunTag() == 1) {
            LiveLogReporter.getInstance().report(getContext(), buildDebugLogJson());
        }
        ToastUtils.show(getContext(), R.string.vl_error);
        stopStreamer();
        removeCallbacks(startRunnable);
        postDelayed(startRunnable, 3000);
    }

    /**
     * Does nothing before initStreamer or after release has cleared the streamer; otherwise needs
     * voiceParams bound for the push URL. The global status is set and RecordStartedEvent posted
     * as soon as start is requested, before any success info arrives.
     */
    private void startStream() {
        if (streamer != null) {
            streamer.setUrl(voiceParams.getPushUrl());
            streamer.startStream();
            LiveStatus.setStreaming(true);
            EventBus.getDefault().post(new RecordStartedEvent());
            ToastUtils.show(getContext(), R.string.vl_ready);
        }
    }

    /**
     * Chooses the format by length: 3,725,000 ms is at least an hour and shows 1:02:05, while
     * 125,000 ms shows 02:05. The GMT zone keeps the local offset from being added to the
     * duration.
     */
    private void updateTimeText() {
        long duration = SystemClock.elapsedRealtime() - startTime;
        SimpleDateFormat format;
        if (duration >= DateUtils.HOUR_IN_MILLIS) {
            format = new SimpleDateFormat("H:mm:ss");
        } else {
            format = new SimpleDateFormat("mm:ss");
        }
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String text = format.format(duration);
        timeText.setText(text);
        // Reposting here keeps the timer running; removing timerRunnable ends the loop.
        postDelayed(timerRunnable, DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * Stops the push and clears the global streaming flag, sends the stop report when the tag is
     * 1, notifies state 3 and stops the timer; the shown time stays at its last value.
     */
    private void stopRecording() {
        if (streamer != null) {
            streamer.stopStream();
            LiveStatus.setStreaming(false);
        }
        if (voiceParams != null &&
                voiceParams.getFunConfigs() != null &&
                voiceParams.getFunConfigs().getFunTag() == 1) {
            LiveLogReporter.getInstance().report(getContext(), buildPushLogJson());
        }
        if (listener != null) {
            listener.onStateChanged(3);
        }
        stopTimer();
    }

    private void stopTimer() {
        removeCallbacks(timerRunnable);
    }

    /**
     * Sends an asynchronous status update with the stream name, vdoid and the fixed values 4 and
     * 0; both callbacks are empty, so the outcome is not checked. voiceParams must already be
     * bound.
     */
    private void reportLiveStop() {
        ApiClient.withBaseUrl("https://live.library.example/")
                .create(LiveStatusService.class)
                .updateStatus(voiceParams.getStreamName(),
                        voiceParams.getVdoid(),
                        4,
                        0)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
    }

    /**
     * If called before release, the state-3 notification from stopRecording is not delivered.
     */
    public void clearListener() {
        this.listener = null;
    }

    @Override
    public void onError(int what, int msg1, int msg2) {
        if (listener != null) {
            listener.onStateChanged(2);
        }
        switch (what) {
            case -1004:
                Logger2.log(TAG, "视频编码器初始化失败");
                break;
            case -1003:
                Logger2.log(TAG, "视频编码失败");
                break;
            case -1011:
                Logger2.log(TAG, "音频编码失败");
                break;
            case -1010:
                Logger2.log(TAG, "向服务器推流失败");
                break;
            case -1009:
                Logger2.log(TAG, "URL域名解析失败");
                break;
            case -1008:
                Logger2.log(TAG, "音频编码初始化失败");
                break;
            case -1007:
                Logger2.log(TAG, "网络连接断开");
                break;
            case -1006:
                Logger2.log(TAG, "网络连接失败");
                break;
            case -2001:
                Logger2.log(TAG, "摄像头未知错误");
                ToastUtils.show(getContext(), "摄像头未知错误，请检查是否开启摄像头权限");
                break;
            case -2002:
                Logger2.log(TAG, "打开摄像头失败");
                ToastUtils.show(getContext(), "打开摄像头失败，请检查是否开启摄像头权限");
                break;
            case -2003:
                Logger2.log(TAG, "录音开启失败");
                ToastUtils.show(getContext(), "录音开启失败，请检查是否开启麦克风权限");
                break;
            case -2004:
                Logger2.log(TAG, "音频采集PTS差值超过：" + msg1 + "ms");
                break;
            case -2005:
                Logger2.log(TAG, "录音开启未知错误");
                ToastUtils.show(getContext(), "录音开启未知错误，请检查是否开启麦克风权限");
                break;
            case -2006:
                Logger2.log(TAG, "系统Camera服务进程退出");
                break;
            default:
                Logger2.log(TAG, "onError() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
                break;
        }
        // 摄像头/录音相关错误不重试
        switch (what) {
            // Only these five codes skip onPushFailed; every other code, listed or not, leads to a
            // restart.
            case -2002:
            case -2001:
            case -2006:
            case -2005:
            case -2003:
                break;
            default:
                onPushFailed();
                break;
        }
    }

    @Override
    public void onInfo(int what, int msg1, int msg2) {
        switch (what) {
            case 0:
                Logger2.log(TAG, "推流成功");
                // Together with the next block, exactly one success report goes out per success
                // info: this branch for success after a restart, the next for the first one.
                if (streaming) {
                    LiveLogReporter.getInstance().report(getContext(), buildStreamLogJson());
                }
                if (!streaming) {
                    streaming = true;
                    startTime = SystemClock.elapsedRealtime();
                    LiveLogReporter.getInstance().report(getContext(), buildStreamLogJson());
                    // Runs only once thanks to the streaming guard, so a single tick chain is ever
                    // posted.
                    updateTimeText();
                }
                if (listener != null) {
                    // Sent on every success, including each one after a restart.
                    listener.onStateChanged(1);
                }
                break;
            case 1000:
                Logger2.log(TAG, "推流初始化完成");
                break;

            case 3001:
                Logger2.log(TAG, "网络状态不佳，当前帧发送时长：" + msg1 + "ms");
                break;
            case 3002:
                // Integer division for display: msg1 600500 is logged as 600.
                Logger2.log(TAG, "码率上调：" + (msg1 / 1000) + "kbps");
                break;
            case 3003:
                Logger2.log(TAG, "码率下调：" + (msg1 / 1000) + "kpbs");
                break;
            default:
                Logger2.log(TAG, "OnInfo() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
                break;
        }
    }

    @Override
    public void onLogEvent(StringBuilder singleLog) {
        Logger2.log(TAG, "onLogEvent() ：" + singleLog);
    }

    /**
     * Always returns true, so the view receives the later MOVE and UP events of each gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Updated before the switch so moveBall and the tap test both see the current position.
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveBall();
                break;
            case MotionEvent.ACTION_UP:
                downX = 0;
                downY = 0;
                // Saves the window's current x and y with a 72 dp size under the float window's
                // class name on every release, whether the gesture was a drag or a tap.
                FloatPositionStore.getInstance().save(VoiceFloatWindow.class.getName(), new FloatPositionStore.Position()
                        .setSize(DensityUtils.dp2px(getContext(), 72.0f))
                        .setX(layoutParams.x)
                        .setY(layoutParams.y));
                // 位移很小时视为点击
                if (Math.abs(rawX - downRawX) < 3 && Math.abs(rawY - downRawY) < 3) {
                    // Reached when the finger moved under 3 px on both axes, e.g. 2 px right and 1
                    // px down; NEW_TASK lets the start work from a non-Activity context.
                    Intent intent = new Intent(getContext(), VoiceActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("voiceParams", voiceParams);
                    getContext().startActivity(intent);
                }
                break;
        }
        return true;
    }

    /**
     * Places the window's top-left so the finger keeps its grab offset, clamped to 0..max. With a
     * 1080 px display, a 200 px view, rawX 1100 and downX 50, x is 1050 and clamps to 880. Does
     * nothing until setWindowParams has been called.
     */
    private void moveBall() {
        if (layoutParams != null) {
            maxX = windowManager.getDefaultDisplay().getWidth() - getWidth();
            maxY = windowManager.getDefaultDisplay().getHeight() - getHeight();

            float xx = rawX - downX;
            float yy = rawY - downY;

            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            xx = xx < 0 ? 0 : xx;
            yy = yy < 0 ? 0 : yy;
            xx = xx > maxX ? maxX : xx;
            yy = yy > maxY ? maxY : yy;
            layoutParams.x = (int) xx;
            layoutParams.y = (int) yy;
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    /**
     * Builds and configures the streamer only while none exists, so repeated calls keep the
     * current one; once release has cleared it, a call builds a new one.
     */
    public void initStreamer() {
        if (streamer == null) {
            streamer = new KSYStreamer(getContext());
            streamer.setPreviewResolution(480, 0);
            streamer.setTargetResolution(480, 0);
            streamer.setPreviewFps(15.0f);
            streamer.setTargetFps(15.0f);
            streamer.setVideoKBitrate(400, 600, 200);
            streamer.getImgTexFilterMgt().setFilter(streamer.getGLRender(), 0);            // 设置美颜
            streamer.setAudioSampleRate(44100);
            streamer.setAudioKBitrate(48);
            streamer.setFrontCameraMirror(false);
            streamer.setEncodeMethod(3);
            streamer.setEnableStreamStatModule(true);
            streamer.setAudioEncodeProfile(1);
            // Audio-only mode with the camera preview stopped means only 44100 Hz, 48 kbps audio
            // is pushed.
            streamer.setAudioOnly(true);
            streamer.stopCameraPreview();
            streamer.setOnInfoListener(this);
            streamer.setOnErrorListener(this);
            streamer.setOnLogEventListener(this);
            // Applied only on Android 9 (API 28) and newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                FixAndroidPCrash.fixAndroidPCrash();
            }
        }
    }

    /**
     * Posted by onPushFailed; each retry reuses the push URL from the bound parameters.
     */
    public class StartRunnable implements Runnable {
        @Override
        public void run() {
            startStream();
        }
    }

    public void setListener(RecordStateListener listener) {
        this.listener = listener;
    }

    /**
     * Cancels any pending restart first so the stream cannot restart after it stops, then stops
     * recording (listener gets 3), releases and clears the streamer so later startStream calls do
     * nothing, reports the stop and halts the animation. Requires bind first, because the stop
     * report reads voiceParams.
     */
    public void release() {
        removeCallbacks(startRunnable);
        stopRecording();
        if (streamer != null) {
            streamer.release();
            streamer = null;
        }
        reportLiveStop();
        if (animation != null) {
            animation.stop();
        }
    }
}
