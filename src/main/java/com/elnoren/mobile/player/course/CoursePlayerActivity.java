/*
 * Plays one course video and keeps a server and a local store informed of how far the learner has
 * watched. Startup is a chain: onCreate asks for storage permission, initAfterPermission builds
 * the player, loadPlayerData takes the cached play data and has the view model parse it, and the
 * parsed video drives translation, casting and face checks before setupPlayer loads subtitles,
 * tests and finally a local file or a network line. Progress reports all pass through
 * reportProgress, while a Handler message loop started by startProgressReporting and cleared by
 * pauseReporting sends periodic playing reports. Tests tied to playback positions pause the video
 * and open a web activity, whose reply in onReceiveMessage resumes, rewinds or closes the player.
 */
package com.elnoren.mobile.player.course;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.video.VideoLineBean;
import com.elnoren.mobile.R;
import com.elnoren.mobile.exam.collect.FaceCollectManager;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.player.course.db.CoursePlayRecord;
import com.elnoren.mobile.player.course.model.CommiteProgressType;
import com.elnoren.mobile.player.course.model.CoursePlayerData;
import com.elnoren.mobile.player.course.model.CourseVideo;
import com.elnoren.mobile.player.course.model.TestItem;
import com.elnoren.mobile.player.course.view.AudioView;
import com.elnoren.mobile.player.course.viewmodel.CourseViewModel;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.fanzhou.loader.Result;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.core.common.log.Logger2;
import base.app.common.permission.BroadcastPermission;
import app.common.util.ToastUtils;
import app.core.base.ui.BaseActivity;
import base.app.common.ui.MessageActivity;
import com.android.common.utils.CommonUtils;
import app.file.AppDirectories;
import base.app.course.action.CourseActions;
import base.app.login.account.session.client.monitor.SingleClientMonitor;
import base.app.player.control.OnWifiDialogClickListener;
import base.app.player.listener.video.OnClarityChangeListener;
import base.app.player.listener.video.OnControlVisibilityListener;
import base.app.player.listener.video.OnScreenshotListener;
import base.app.player.listener.video.ProgressCallback;
import base.app.player.listener.video.VideoCallbackAdapter;
import base.app.player.option.PlayerOptionBuilder;
import base.app.study.cache.TopicCache;
import base.app.study.face.timer.FaceCheckTimer;
import base.app.study.note.launch.ChatLauncher;
import e.g.v.l2.verification.VerifyCallback;
import base.app.study.video.event.CourseVideoEvent;
import base.app.study.video.event.OnTouchSurfaceListener;
import base.tools.storage.DirectoryManager;
import app.base.util.StringUtils;
import io.reactivex.functions.Consumer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@NBSInstrumented
public class CoursePlayerActivity extends BaseActivity {

    /**
     * Request code used by openWebPage; onActivityResult hands every result to FaceCollectManager
     * without checking this code.
     */
    public static final int REQUEST_WEB_APP = 35191;

    public NBSTraceUnit traceUnit;

    private CourseVideoPlayer videoPlayer;
    /**
     * Created lazily by initLanguageSource, and only for videos whose translate flag is "1"; stays
     * null otherwise.
     */
    private CourseLanguageDataSource languageDataSource;
    private AudioView audioView;
    private CourseViewModel viewModel;
    /**
     * Line and clarity chooser built in initPlayer; the clarity, retry and prepare callbacks read
     * it, so it must exist before playback starts.
     */
    private LineAndClarityView lineAndClarityView;
    /**
     * Built once on the first playback error and reused, so repeated errors show the same dialog
     * instead of stacking new ones.
     */
    private CustomerDialog retryDialog;
    /**
     * Both receivers are registered only after storage permission is granted, so they can still be
     * null in onDestroy, which checks before unregistering.
     */
    private BroadcastReceiver closeSystemDialogsReceiver;
    private BroadcastReceiver closeVideoReceiver;

    public static final int STATE_INITIAL = 0;
    public static final int STATE_READY = 1;

    /**
     * Minimum gap in milliseconds between the current position and lastReportedPosition before
     * ProgressListener writes local progress again; with a last save at 10000, a position of 11500
     * saves nothing and 12000 saves.
     */
    public static final int SEEK_THRESHOLD_MS = 2000;
    /**
     * Message code of the periodic report loop; handleMessage calls scheduleProgressCheck, which
     * posts the same code again, so the loop runs until the messages are removed.
     */
    public static final int MSG_PROGRESS_CHECK = 0xaa01;

    /**
     * Snapshot of the chooser's line and clarity taken on prepare and after each accepted change;
     * onClarityCancel restores the chooser from it.
     */
    private int savedLinePosition = 0;
    private int savedClarityPosition = 0;
    /**
     * Position before the latest drag or seekbar gesture, sent as the second position argument of
     * drag reports.
     */
    private int lastDragPosition = 0;
    /**
     * Taken from the cached play data; the value "student" turns on the single-client monitor in
     * onResume, and the view model receives it when deciding and committing reports.
     */
    private String comeFrom;
    /**
     * Raw video JSON kept so a successful report can attach it to the CourseVideoEvent posted from
     * handleResult.
     */
    private String videoJson;
    private String webPageId;
    /**
     * Set by the parse observer in loadPlayerData; setupPlayer and initFaceRecognition return
     * early while it is null, whereas most other methods read the video from the view model.
     */
    private CourseVideo courseVideo;
    /**
     * Set when a local file is prepared and passed to viewModel.release in onDestroy.
     */
    private boolean encrypted = false;
    /**
     * Position of the last local save done by ProgressListener, compared against
     * SEEK_THRESHOLD_MS.
     */
    private int lastReportedPosition = 0;
    /**
     * Last player state code seen after a line change; the clarity listener compares it with the
     * new state to decide whether reporting must restart.
     */
    private int playerState;
    /**
     * True while playback setup waits for the face check web page; a continue reply then calls
     * setupPlayer once instead of moving to the next test.
     */
    private boolean faceCollectPending = false;

    /**
     * Runs on the thread that builds the activity; apart from MSG_PROGRESS_CHECK it only executes
     * posted runnables, and onDestroy clears it and then sets it to null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_CHECK:
                    scheduleProgressCheck();
            }
        }
    };

    /**
     * Drag gestures on the video surface: the start records the pre-drag position, and the end
     * sends a drag report in fullscreen only.
     */
    private OnTouchSurfaceListener touchSurfaceListener = new OnTouchSurfaceListener() {
        @Override
        public void onTouchStart() {
            int progressBeforeDrag = videoPlayer.getCurrentPositionWhenPlaying();
            lastDragPosition = progressBeforeDrag;
        }

        @Override
        public void onTouchEnd(boolean fullscreenState, int progressAfterDrag) {
            if (fullscreenState) {
                // Negative positions from the gesture are clamped, so -300 is reported as 0.
                progressAfterDrag = progressAfterDrag < 0 ? 0 : progressAfterDrag;
                reportDragProgress(progressAfterDrag);
            }
        }
    };

    /**
     * Answers to the mobile data warning: cancelling closes the player, continuing starts progress
     * reporting.
     */
    private OnWifiDialogClickListener wifiDialogListener = new OnWifiDialogClickListener() {
        @Override
        public void onCancel() {
            finish();
        }

        @Override
        public void onContinue() {
            startProgressReporting();
        }
    };

    private OnClarityChangeListener clarityListener = new OnClarityChangeListener() {
        @Override
        public void onClarityChanged(ClarityItem clarityItem) {
            // An accepted change becomes the new baseline that a later cancel returns to.
            savedLinePosition = lineAndClarityView.getSelectLinePosition();
            savedClarityPosition = lineAndClarityView.getSelectClarityPosition();
            int newState = videoPlayer.getCurrentState();
            // Reporting restarts only when the state code changed since the line was picked and
            // the player is now playing, e.g. after a switch that restarted playback.
            if (playerState != newState && videoPlayer.isPlaying()) {
                startProgressReporting();
            }
            playerState = newState;
        }

        @Override
        public void onClarityCancel(ClarityItem clarityItem) {
            lineAndClarityView.setSelectLinePosition(savedLinePosition);
            lineAndClarityView.setSelectClarityPosition(savedClarityPosition);
        }
    };

    /**
     * Set by openTestItem and cleared in onReceiveMessage; it keeps repeated progress ticks at the
     * same position from opening a second test page while one is open.
     */
    private boolean testLaunched = false;

    /**
     * Starts at -1 and rises by one per retry in showLoadErrorDialog; retry is offered while it is
     * below maxRetryCount, so with 3 the user gets four retries (at -1, 0, 1 and 2) before only
     * the back button remains.
     */
    private int retryCount = -1;
    private int maxRetryCount = 3;

    /**
     * Registered in onResume for students; a kick-out pauses playback and shows a dialog that
     * leaves the player.
     */
    private SingleClientMonitor.OnKickOutListener kickOutListener = new SingleClientMonitor.OnKickOutListener() {
        @Override
        public void onKickOut(String message) {
            showSingleClientDialog(message);
        }
    };

    /**
     * Latch so stopCapture runs once, the first time playback gets within 30 seconds of the end.
     */
    private boolean faceCollectTriggered = false;
    private String faceCollectUrl;
    /**
     * Filled from the face config JSON: -1 when the config lacks an enable value, and 1 together
     * with a URL turns on the face page flow.
     */
    private int faceCollectEnable = -1;
    /**
     * Passed to getTestsAt on every progress tick and at completion; left at 0 when no face config
     * exists.
     */
    private int faceIgnoreFlag;
    /**
     * When 1, resuming playback reopens the face page instead of resuming capture (see
     * resumeFaceCollect).
     */
    private int playAgainCapture;

    /**
     * Attaches a translation source to the player for videos flagged "1"; the source is created
     * once but load runs on every call.
     */
    private void initLanguageSource() {
        if (courseVideo == null
                || !"1".equals(courseVideo.getChapterVideoTranslate())) {
            return;
        }
        if (languageDataSource == null) {
            languageDataSource = new CourseLanguageDataSource(this, videoPlayer, courseVideo.getObjectid());
        }
        if (videoPlayer != null) {
            videoPlayer.setLanguageDataSource(languageDataSource);
        }
        languageDataSource.load();
    }

    private void loadPlayerData() {
        // The cached entry is taken and removed at once, so a second read finds nothing and the
        // activity closes.
        Object playInfo = TopicCache.getInstance().get("CoursePlayer");
        TopicCache.getInstance().remove("CoursePlayer");
        if (playInfo == null) {
            finish();
            return;
        }
        CoursePlayerData playerData = (CoursePlayerData) playInfo;
        String videoJson = playerData.getVideoJson();
        String videoTitle = playerData.getVideoTitle();
        comeFrom = playerData.getComeFrom();
        // Each emission of the parsed video stores it and runs translation, casting and face setup
        // in that order; castToScreen may finish the activity, and initFaceRecognition carries
        // startup on toward setupPlayer.
        viewModel.parseVideo(videoJson, videoTitle).observe(this, new Observer<CourseVideo>() {
            @Override
            public void onChanged(@Nullable CourseVideo courseVideo) {
                CoursePlayerActivity.this.courseVideo = courseVideo;
                initLanguageSource();
                castToScreen();
                initFaceRecognition();
            }
        });
        this.videoJson = videoJson;
    }

    /**
     * Opens the report screen for the current video with the account ids, a fixed type and a small
     * JSON description; does nothing before the video is parsed.
     */
    private void startReportActivity() {
        CourseVideo courseVideo = viewModel.getCourseVideo();
        if (courseVideo == null) {
            return;
        }
        Intent intent = new Intent(this, GroupReportActivity.class);
        Bundle data = new Bundle();
        data.putString("uid", AccountManager.getInstance().getAccount().getUid());
        data.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        data.putString("type", "clouddisk");
        data.putString("sourceIdstr", courseVideo.getObjectid());
        data.putString("sourceContent", buildSourceContent(courseVideo));
        intent.putExtra("args", data);
        startActivity(intent);
    }

    /**
     * Builds a JSON object with the video's object id and title; if building it throws, the stack
     * trace is printed and the initial value is returned.
     */
    private String buildSourceContent(CourseVideo video) {
        String sourceContent = "";
        try {
            JSONObject sourceJo = new JSONObject();
            sourceJo.put("objectId", video.getObjectid());
            sourceJo.put("name", video.getTitle());
            sourceContent = NBSJSONObjectInstrumentation.toString(sourceJo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sourceContent;
    }

    /**
     * Replaces whatever is in the player's own overlay layout with the audio view, creating it
     * once; tapping it switches back to the first line.
     */
    private void showAudioView() {
        if (audioView == null) {
            audioView = new AudioView(CoursePlayerActivity.this);
            audioView.setClickListener(new AudioView.ClickListener() {
                @Override
                public void onClick() {
                    resetToDefaultLine();
                }
            });
        }
        videoPlayer.getSelfLayout().removeAllViews();
        videoPlayer.getSelfLayout().addView(audioView);
        videoPlayer.getSelfLayout().setVisibility(View.VISIBLE);
    }

    private void resetToDefaultLine() {
        CourseVideo courseVideo = viewModel.getCourseVideo();
        if (courseVideo != null) {
            if (CommonUtils.hasItems(courseVideo.getVideoLines())) {
                VideoLineBean videoLineBean = viewModel.getCourseVideo().getVideoLines().get(0);
                lineAndClarityView.setSelectClarityPosition(0);
                lineAndClarityView.setSelectLinePosition(0);
                savedClarityPosition = 0;
                savedLinePosition = 0;
                if (!videoPlayer.isPaused() && !videoPlayer.isPlaying()) {
                    applyVideoLine(videoLineBean);
                } else {
                    videoPlayer.switchClarity(toClarityItem(videoLineBean));
                }
            }
            // The overlay, including any audio view, is cleared even when the video has no lines.
            videoPlayer.getSelfLayout().removeAllViews();
        }
    }

    /**
     * Applies the video's fast-forward and speed permissions to the player before loading
     * subtitles, tests and the stream; needs courseVideo to be set.
     */
    private void setupPlayer() {
        CourseVideo courseVideo = this.courseVideo;
        if (courseVideo == null) {
            return;
        }
        videoPlayer.setCanTraceAfter(courseVideo.isFastforward());
        videoPlayer.setCanSpeed(viewModel.isSpeedEnabled());
        loadCourseData();
    }

    /**
     * Subtitles load even offline; with a network, tests load and a result of 1 moves on to the
     * stream, while any other result shows a dialog that leaves the player.
     */
    private void loadCourseData() {
        loadSubtitles();
        if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
            viewModel.loadTestData().observe(this, new Observer<Result>() {
                @Override
                public void onChanged(@Nullable Result result) {
                    if (result != null && result.getResult() == 1) {
                        prepareVideoSource();
                    } else {
                        showLoadTestFailDialog();
                    }
                }
            });
            // Runs alongside the test request instead of after it; its result is not observed
            // here.
            retryLoadCourse();
        } else {
            // Offline the player shows only the tip dialog, and no stream is prepared.
            showNetworkTipDialog();
        }
    }

    /**
     * Chooses one of three startup paths from the video's configs: a face page config, a capture
     * config, or neither, which goes straight to setupPlayer.
     */
    private void initFaceRecognition() {
        CourseVideo courseVideo = this.courseVideo;
        if (courseVideo == null) {
            return;
        }
        if (!CommonUtils.isEmpty(courseVideo.getFaceRecConfig())) {
            try {
                JSONObject config = new JSONObject(this.courseVideo.getFaceRecConfig());
                faceCollectEnable = config.optInt("enable", -1);
                faceIgnoreFlag = config.optInt("ignoreFlag", -1);
                faceCollectUrl = config.optString("faceCollectUrl");
                playAgainCapture = config.optInt("playAgainCapture", 0);
                long internalTime = config.optLong("internalTime");
                // The face page flow needs enable 1, a non-empty URL and a positive interval; it
                // then returns without calling setupPlayer, so playback begins only after the face
                // page replies in onReceiveMessage.
                if (faceCollectEnable == 1 && CommonUtils.isNotEmpty(faceCollectUrl) && internalTime > 0L) {
                    // playback is set up after the face check page reports back
                    faceCollectPending = true;
                    FaceCheckTimer.getInstance().setInterval(internalTime);
                    FaceCheckTimer.getInstance().start(new FaceCheckTimer.OnTickListener() {
                        @Override
                        public void onTick() {
                            // On each timer tick the manager decides whether a check is due; if so
                            // it is disabled before the face page opens.
                            if (FaceCollectManager.getInstance().shouldCollect(System.currentTimeMillis())) {
                                FaceCollectManager.getInstance().setEnabled(false);
                                openWebPage(faceCollectUrl);
                            }
                        }
                    });
                    return;
                }
                // A face config that does not meet the conditions above falls back to the capture
                // path, which also sets up the player.
                scheduleFaceCapture();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!CommonUtils.isEmpty(this.courseVideo.getCaptureConfig())) {
            scheduleFaceCapture();
        } else {
            setupPlayer();
        }
    }

    /**
     * Starts the capture config one second after the call, on the shared handler, and sets up the
     * player right away whether or not a capture config exists.
     */
    private void scheduleFaceCapture() {
        if (!CommonUtils.isEmpty(courseVideo.getCaptureConfig())) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FaceCollectManager.getInstance().startCapture(2, webPageId, 1,
                            CoursePlayerActivity.this, null, courseVideo.getCaptureConfig());
                }
            }, 1000L);
        }
        setupPlayer();
    }

    /**
     * Called on each resume click; it reopens the face page when the face flow and
     * playAgainCapture are both on, and otherwise resumes the capture that was paused.
     */
    private void resumeFaceCollect() {
        if (faceCollectEnable == 1 && CommonUtils.isNotEmpty(faceCollectUrl) && playAgainCapture == 1) {
            openWebPage(faceCollectUrl);
        } else {
            FaceCollectManager.getInstance().resumeCapture();
        }
    }

    /**
     * Binds the layout's player, builds the chooser first, then wires the player's options,
     * listeners, note and screenshot buttons and report view; loadPlayerData must run after this.
     */
    private void initPlayer() {
        videoPlayer = (CourseVideoPlayer) findViewById(R.id.cvPlayer);
        lineAndClarityView = createLineView();
        new PlayerOptionBuilder()
                .setDismissControlTime(4000)
                .setBackButtonVisible(true)
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // The on-screen back button goes through onBackPressed, like the hardware
                        // key.
                        onBackPressed();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                })
                .setTouchEnabled(true)
                .setNeedLockFull(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setControlVisibilityListener(new OnControlVisibilityListener() {
                    @Override
                    public void onVisibilityChanged(View view, boolean isShow) {

                    }
                })
                .setSeekEnabled(true)
                .setCacheWithPlay(false)
                .setShowTitle(true)
                .setLockLand(true)
                .setVideoAllCallBack(new VideoEventListener())
                .setProgressCallback(new CoursePlayerActivity.ProgressListener())
                .setClarityChangeListener(clarityListener)
                .build(videoPlayer);
        videoPlayer.setOnTouchSurfaceListener(touchSurfaceListener);
        videoPlayer.setWifiDialogClickListener(wifiDialogListener);
        videoPlayer.setDefaultSize(650, 500);
        // The note button may be absent from the layout, unlike the screenshot button, which is
        // used without a check.
        if (videoPlayer.getWriteNoteButton() != null) {
            videoPlayer.getWriteNoteButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    openNoteEditor();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        videoPlayer.getShotScreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                videoPlayer.takeScreenshot(new OnScreenshotListener() {
                    @Override
                    public void onShot(Bitmap bitmap) {
                        // A null screenshot is ignored; otherwise saving asks for storage
                        // permission again before writing.
                        if (bitmap != null) {
                            saveScreenshot(bitmap);
                        }
                    }
                });
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        videoPlayer.setMoreView(createReportView());
    }

    /**
     * Loads subtitles through the view model; after a verification step the callback runs the
     * whole request again, and a result of 1 sets and shows the subtitle data.
     */
    private void loadSubtitles() {
        viewModel.loadSubtitles(getApplicationContext(), this, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadSubtitles();
            }
        }).observe(this, new Observer<Result>() {
            @Override
            public void onChanged(@Nullable Result result) {
                // A null result is ignored, and other result codes leave the subtitles unchanged.
                if (result == null) {
                    return;
                }
                if (result.getResult() == 1 && videoPlayer != null) {
                    videoPlayer.setDefaultSubTitles((String) result.getData());
                    videoPlayer.showSubtitles((String) result.getData());
                }
            }
        });
    }

    /**
     * Asks the view model to load the course; a completed verification repeats the same request.
     */
    private void retryLoadCourse() {
        viewModel.loadCourse(getApplicationContext(), this, new VerifyCallback() {
            @Override
            public void onVerified() {
                retryLoadCourse();
            }
        });
    }

    /**
     * Pauses playback and sends a pause report if it is playing, then saves local progress in
     * every case.
     */
    private void onPauseSave() {
        if (videoPlayer.isPlaying()) {
            pauseVideoAndReporting();
        }
        saveProgress();
    }

    /**
     * Closes the player when the app's close-video broadcast arrives; the permission from
     * BroadcastPermission limits who may send it.
     */
    private void registerCloseVideoReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.elnoren.fanya.aphone.bcr.close.video");
        closeVideoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The finish call is posted to the handler instead of running inside onReceive.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        };
        registerReceiver(closeVideoReceiver, intentFilter, BroadcastPermission.get(this), null);
    }

    /**
     * Listens for system dialog close broadcasts and stops the single-client monitor when the
     * reason is "homekey"; onResume starts it again for students.
     */
    private void registerHomeKeyReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        closeSystemDialogsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String action = intent.getAction();
                        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                            String reason = intent.getStringExtra("reason");
                            if (StringUtils.isEqual(reason, "homekey")) {
                                SingleClientMonitor.getInstance().stop();
                            }
                        }
                    }
                });
            }
        };
        registerReceiver(closeSystemDialogsReceiver, intentFilter);
    }

    /**
     * Saves the current position and the furthest position locally; with current 50000 and a
     * stored maximum of 40000, both values saved are 50000.
     */
    private void saveProgress() {
        int currentPlayingProgress = videoPlayer.getCurrentPositionWhenPlaying();
        // In player state 6 the duration replaces the live position, so the full length is stored.
        if (videoPlayer.getCurrentState() == 6) {
            currentPlayingProgress = videoPlayer.getDuration();
        }

        int lastPlayedProgress = videoPlayer.getLastPlayedProgressMax();
        if (lastPlayedProgress < currentPlayingProgress) {
            lastPlayedProgress = currentPlayingProgress;
        }
        viewModel.saveLocalProgress(getApplicationContext(), currentPlayingProgress, lastPlayedProgress);
    }

    /**
     * When the cast state is 1, hands the video to the screen cast manager and closes the player
     * instead of playing locally.
     */
    private void castToScreen() {
        ClassCastScreenManager screenManager = ClassCastScreenManager.getInstance();
        if (screenManager.getCastState() == 1) {
            List<VideoLineBean> videoLineBeans = viewModel.getCourseVideo().getVideoLines();
            String line1Url = "";
            String line2Url = "";
            String line3Url = "";
            if (videoLineBeans != null) {
                // Line URLs are sorted by resolution value 1, 2 or 3; a later line with the same
                // value overwrites an earlier one, and other values are ignored.
                for (VideoLineBean videoLineBean : videoLineBeans) {
                    if (videoLineBean.getResolution() == 1) {
                        line1Url = videoLineBean.getLineUrl();
                    } else if (videoLineBean.getResolution() == 2) {
                        line2Url = videoLineBean.getLineUrl();
                    } else if (videoLineBean.getResolution() == 3) {
                        line3Url = videoLineBean.getLineUrl();
                    }
                }
            }
            // The first line's URL leads the cast call; with no lines nothing is cast, yet the
            // activity still finishes.
            if (videoLineBeans != null && !videoLineBeans.isEmpty()) {
                screenManager.castVideo(this, videoLineBeans.get(0).getLineUrl(), line3Url, line2Url, line1Url,
                        viewModel.getCourseVideo().getTitle());
            }
            finish();
        }
    }

    /**
     * Runs in onPrepared, once the duration is known: restores the furthest watched position and
     * sets where playback starts from the stored record.
     */
    private void restoreSeekPosition() {
        CoursePlayRecord lastPlayRecord = viewModel.getPlayRecord(getApplicationContext());
        int lastPlayedProgressMax = viewModel.getMaxProgress(getApplicationContext(), lastPlayRecord);
        videoPlayer.setLastPlayedProgressMax(lastPlayedProgressMax);
        long duration = videoPlayer.getDuration();
        long jumpTo = viewModel.getSeekPosition(getApplicationContext(), lastPlayRecord, duration);
        videoPlayer.setSeekOnStart(jumpTo);
    }

    /**
     * Shows a non-cancelable dialog for a network playback error: retry moves the chooser one line
     * forward and plays that line's current clarity, cancel leaves the player.
     */
    private void showRetryDialog() {
        if (retryDialog == null) {
            retryDialog = new CustomerDialog(this);
            retryDialog.setTitle(R.string.video_play_tips);
            retryDialog.setMessage(R.string.please_check_network_or_change_line);
            retryDialog.setPositiveButton(R.string.video_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    lineAndClarityView.setSelectLinePosition(lineAndClarityView.getSelectLinePosition() + 1);
                    VideoLineBean videoLineBean = lineAndClarityView.getCurrentClarity();
                    if (videoLineBean != null) {
                        applyVideoLine(videoLineBean);
                    }
                }
            });
            retryDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            });
            retryDialog.setCancelable(false);
        }

        if (!retryDialog.isShowing()) {
            retryDialog.show();
        }
    }

    /**
     * Shown when the test data fails to load; its only button leaves the player, and it cannot be
     * dismissed otherwise.
     */
    private void showLoadTestFailDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitle(R.string.tip_title);
        dialog.setMessage(R.string.load_test_fail_tip);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Prefers a downloaded copy named after the object id in the app's external "video" folder;
     * without one it plays the chooser's current line over the network.
     */
    private void prepareVideoSource() {
        String itemId = viewModel.getCourseVideo().getObjectid();
        File directory = AppDirectories.externalFilesSubdirectory(
                this,
                "video"
        ).getDirectory();

        File file = new File(directory, itemId + ".mp4");
        if (file.exists()) {
            // The view model returns the playable path and whether the file is encrypted; the path
            // is played as a file URL with the clarity label hidden, since a local file has no
            // lines.
            viewModel.prepareLocalVideo(file.getAbsolutePath()).observe(this, new Observer<Map<String, Object>>() {
                @Override
                public void onChanged(@Nullable Map<String, Object> entry) {
                    if (videoPlayer.getTvClarity() != null) {
                        videoPlayer.getTvClarity().setVisibility(View.GONE);
                    }
                    String videoPath = (String) entry.get("videoPath");
                    encrypted = (boolean) entry.get("isEncrypt");
                    String videoUrl = "file://" + videoPath;
                    videoPlayer.setUpPath(videoUrl, false, viewModel.getCourseVideo().getTitle());
                    videoPlayer.startPlayLogic();
                }
            });
        } else {
            if (videoPlayer.getTvClarity() != null) {
                videoPlayer.getTvClarity().setVisibility(View.VISIBLE);
            }
            // The network path gives the chooser the video's lines and plays the one it selects,
            // if any.
            videoPlayer.setClarityView(lineAndClarityView);
            lineAndClarityView.setVideoData(viewModel.getCourseVideo());
            VideoLineBean currentClarity = lineAndClarityView.getCurrentClarity();
            if (currentClarity != null) {
                applyVideoLine(currentClarity);
            }
        }
    }

    private void pauseVideoAndReporting() {
        videoPlayer.pausePlay();
        pauseReporting();
    }

    /**
     * Opens the first unfinished test that has a URL; an unfinished test without a URL still
     * becomes current but is passed over. With none left, playback and reporting resume.
     */
    private void openNextTest() {
        viewModel.refreshTests();
        boolean hasFinishedAllTest = true;
        for (TestItem testItem : viewModel.getTestItems()) {
            if (testItem != null && !testItem.isFinished()) {
                viewModel.setCurrentTest(testItem);
                if (CommonUtils.isNotEmpty(testItem.getUrl())) {
                    hasFinishedAllTest = false;
                    openTestItem(testItem);
                    break;
                }
            }
        }
        if (hasFinishedAllTest) {
            viewModel.clearCurrentTest();
            videoPlayer.resumePlay(false);
            startProgressReporting();
        }
    }

    /**
     * Opens the note editor for this video with the view model's note URL, or does nothing when
     * that URL is empty.
     */
    private void openNoteEditor() {
        String callBackUrl = viewModel.getNoteUrl();
        if (CommonUtils.isEmpty(callBackUrl)) {
            return;
        }
        ChatLauncher.launch(this, null, 11, viewModel.getCourseVideo().getObjectid(),
                false, true, true, true, true, callBackUrl);
    }

    /**
     * Sends a start report at the live position, then clears the handler and restarts the loop
     * when the view model says this video and caller should report.
     */
    private void startProgressReporting() {
        reportProgressWithPosition(CommiteProgressType.TYPE_START.ordinal(), 0);
        // Removing all callbacks and messages also drops a delayed capture start from
        // scheduleFaceCapture that has not run yet.
        handler.removeCallbacksAndMessages(null);
        CourseVideo courseVideo = viewModel.getCourseVideo();
        if (viewModel.shouldReportProgress(courseVideo, comeFrom)) {
            handler.sendEmptyMessageDelayed(MSG_PROGRESS_CHECK, viewModel.getReportInterval());
        }
    }

    /**
     * Used from onPrepared: the start report carries the seek target just set by
     * restoreSeekPosition instead of the live position.
     */
    private void startReportingWithSeek() {
        reportProgress(CommiteProgressType.TYPE_START.ordinal(), (int) videoPlayer.getSeekOnStart(), 0);
        CourseVideo courseVideo = viewModel.getCourseVideo();
        if (viewModel.shouldReportProgress(courseVideo, comeFrom)) {
            handler.sendEmptyMessageDelayed(MSG_PROGRESS_CHECK, viewModel.getReportInterval());
        }
    }

    /**
     * Sends a pause report at the live position and stops the report loop and any other pending
     * work on the handler.
     */
    private void pauseReporting() {
        reportProgressWithPosition(CommiteProgressType.TYPE_PAUSE.ordinal(), 0);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Nothing past setContentView is set up until storage permission is granted; either kind of
     * denial shows a toast and closes the player.
     */
    private void requestStoragePermission() {
        new RxPermissions(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe((Consumer<Permission>) permission -> {
                    if (permission.granted) {
                        initAfterPermission();
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        ToastUtils.showRes(this, R.string.public_permission_external_storage_failed);
                        finish();
                    } else {
                        ToastUtils.showRes(this, R.string.public_permission_external_storage_failed);
                        finish();
                    }
                });
    }

    /**
     * The player and chooser are built before the play data is loaded, since the parse observer
     * path uses both.
     */
    private void initAfterPermission() {
        initPlayer();
        loadPlayerData();
        sendBroadcastAction(CourseActions.VIDEO_PLAYER_OPENED, null);
        registerHomeKeyReceiver();
        registerCloseVideoReceiver();
    }

    /**
     * Builds the chooser; a picked line is switched within the running session when the player is
     * paused or playing, and set up from scratch otherwise.
     */
    private LineAndClarityView createLineView() {
        LineAndClarityView clarityView = new LineAndClarityView(getApplicationContext());
        clarityView.setOnChangeVideoLineListener(new LineAndClarityView.OnChangeVideoLineListener() {
            @Override
            public void onChangeVideoLine(VideoLineBean videoLineBean) {
                if (videoLineBean == null) {
                    return;
                }
                if (videoPlayer.isPaused() || videoPlayer.isPlaying()) {
                    videoPlayer.switchClarity(toClarityItem(videoLineBean));
                } else {
                    applyVideoLine(videoLineBean);
                }
                videoPlayer.getTvClarity().setText(videoLineBean.getPx());
                playerState = videoPlayer.getCurrentState();
                // Source type 1 shows the audio overlay and hides the center play button; any
                // other type restores the button and hides the overlay.
                if (videoLineBean.getSourcetype() == 1) {
                    showAudioView();
                    videoPlayer.setShowCenterPlayButton(false);
                } else {
                    videoPlayer.setShowCenterPlayButton(true);
                    videoPlayer.getSelfLayout().removeAllViews();
                    videoPlayer.getSelfLayout().setVisibility(View.GONE);
                }
            }
        });
        return clarityView;
    }

    /**
     * Copies a line into the player's clarity item; the type is the resolution as text, so 2
     * becomes "2".
     */
    private ClarityItem toClarityItem(VideoLineBean videoLineBean) {
        ClarityItem clarityItem = new ClarityItem();
        clarityItem.setClarityString(videoLineBean.getPx());
        clarityItem.setUrl(videoLineBean.getLineUrl());
        clarityItem.setType(videoLineBean.getResolution() + "");
        return clarityItem;
    }

    /**
     * Inflates the report entry shown in the player's more panel; tapping it opens the report
     * screen.
     */
    private View createReportView() {
        View reportView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_courseplayer_report, null);
        TextView tvReport = reportView.findViewById(R.id.tvReport);
        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                startReportActivity();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return reportView;
    }

    /**
     * Sends one progress report of the given type and logs it; after a verification step the same
     * values are sent again, and the answer goes to handleResult.
     */
    private void reportProgress(final int type, final int currentPlayingProgress, final int lastPlayedProgress) {
        Logger2.log("coursePlayer", "course player   type:" + type + "      progress:" +
                currentPlayingProgress + "    " + System.currentTimeMillis());

        viewModel.commitProgress(getApplicationContext(), currentPlayingProgress, type, lastPlayedProgress, comeFrom,
                CoursePlayerActivity.this, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        reportProgress(type, currentPlayingProgress, lastPlayedProgress);
                    }
                }).observe(this, new Observer<Result>() {
            @Override
            public void onChanged(@Nullable Result result) {
                handleResult(result);
            }
        });
    }

    /**
     * Result 0 pauses playback, covers the player with the loading container and shows the error
     * dialog, with the result data as the URL to reload; result 1 removes the cover and posts a
     * CourseVideoEvent. Other codes change nothing.
     */
    private void handleResult(Result result) {
        if (result.getResult() == 0) {
            if (!videoPlayer.isPaused()) {
                pauseVideoAndReporting();
            }
            String data = (String) result.getData();
            videoPlayer.getLoadingContainer().setVisibility(View.VISIBLE);
            videoPlayer.getStartButton().setVisibility(View.GONE);
            videoPlayer.getLoadingView().setVisibility(View.VISIBLE);
            // Tapping the cover brings back the top bar while playback is blocked.
            videoPlayer.getLoadingContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    videoPlayer.setTopbarVisibility(true);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            showLoadErrorDialog(data);
        } else if (result.getResult() == 1) {
            videoPlayer.getLoadingContainer().setVisibility(View.GONE);
            videoPlayer.getLoadingView().setVisibility(View.GONE);

            CourseVideoEvent finishVideoEvent = new CourseVideoEvent();
            finishVideoEvent.setVideoJson(videoJson);
            finishVideoEvent.setRawData(result.getRawData());
            EventBus.getDefault().post(finishVideoEvent);
        }
    }

    /**
     * Queues the next tick before reporting, so the loop keeps running while paused, but a playing
     * report is sent only during playback.
     */
    public void scheduleProgressCheck() {
        handler.removeMessages(MSG_PROGRESS_CHECK);
        handler.sendEmptyMessageDelayed(MSG_PROGRESS_CHECK, viewModel.getReportInterval());
        if (videoPlayer.isPlaying()) {
            reportProgressWithPosition(CommiteProgressType.TYPE_PLAYING.ordinal(), 0);
        }
    }

    private void checkFaceCollectTrigger(int currentPlayingProgress, int videoDuration) {
        // The threshold is the duration minus 30000 ms, e.g. 570000 for a 600000 ms video; for
        // videos shorter than 30 seconds it is negative and the first tick triggers.
        if (!faceCollectTriggered && currentPlayingProgress >= videoDuration - 30 * 1000) {
            faceCollectTriggered = true;
            FaceCollectManager.getInstance().stopCapture();
        }
    }

    /**
     * Non-cancelable tip shown when no network is available at startup; its button leaves the
     * player.
     */
    public void showNetworkTipDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(android.R.string.dialog_alert_title);
        dialog.setMessage(R.string.course_play_network_tip);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FaceCollectManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Loads the layout and view model and reads webPageId from the intent before asking for
     * permission, which then drives the rest of startup.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CoursePlayerActivity.class.getName());
        super.onCreate(savedInstanceState);
        setNavigationBarColor(CoursePlayerActivity.this);
        setContentView(R.layout.layout_course_video_player);
        viewModel = ViewModelProviders.of(this).get(CourseViewModel.class);
        webPageId = getIntent().getStringExtra("webPageId");
        requestStoragePermission();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Sets a black navigation bar on API 23 and above.
     *
     * @param activity 需要设置的activity
     */
    public static void setNavigationBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        activity.getWindow().setNavigationBarColor(Color.BLACK);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops face capture and its timer and clears the handler before releasing the view model and
     * player, then detaches the player callbacks so late events cannot reach this activity.
     */
    @Override
    public void onDestroy() {
        FaceCollectManager.getInstance().destroy();
        FaceCheckTimer.getInstance().stop();
        handler.removeCallbacksAndMessages(null);
        viewModel.release(encrypted);
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer.setVideoAllCallBack(null);
        }
        super.onDestroy();
        SingleClientMonitor.getInstance().stop();
        // Receivers exist only when permission was granted, hence the null checks.
        if (closeSystemDialogsReceiver != null) {
            unregisterReceiver(closeSystemDialogsReceiver);
        }
        if (closeVideoReceiver != null) {
            unregisterReceiver(closeVideoReceiver);
        }
        // Runs after every message and callback has been removed.
        handler = null;
    }

    /**
     * Saves progress on every pause once the player is bound; before permission is granted there
     * is no player.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            onPauseSave();
        }
    }

    /**
     * A drag report sends the new position with the position from before the drag.
     */
    private void reportDragProgress(int currentPlayingProgress) {
        reportProgress(CommiteProgressType.TYPE_DRAG.ordinal(), currentPlayingProgress, lastDragPosition);
    }

    /**
     * Handles replies from the test and face web pages: the "value" extra holds JSON whose
     * typeflag picks the action, and every reply that parses clears testLaunched. The method
     * returns true whether or not data is present.
     */
    @Override
    public boolean onReceiveMessage(int requestCode, Bundle data) {
        if (data != null) {
            String requestResult = data.getString("value");
            try {
                JSONObject del = new JSONObject(requestResult);
                String flag = del.optString("typeflag");
                testLaunched = false;
                if (Objects.equals("CXWEB_DATA_CONTINUE_STUDY_VIDEO", flag)) {//继续下一个视频
                    int resultcontinue = del.optInt("continue", 0);
                    if (resultcontinue == 1) {
                        // While face setup is pending, continuing starts playback for the first
                        // time and clears the flag; later continue replies go on to the next test.
                        if (faceCollectPending) {
                            setupPlayer();
                            faceCollectPending = false;
                        } else {
                            openNextTest();
                        }
                    } else {
                        finish();
                    }
                } else if (Objects.equals("CXWEB_DATA_COURSE_VIDEO_WORK", flag)) {
                    int resultcontinue = del.optInt("continue", 0);
                    int errorBack = del.optInt("errorBack", 0);
                    int errorBackTime = del.optInt("errorBackTime", 0);
                    // errorBack wins over continue: the player first opens any test still open,
                    // and otherwise rewinds by errorBackTime minutes.
                    if (errorBack == 1) {
                        seekBackMinutes(errorBackTime);
                    } else if (resultcontinue == 1) {
                        openNextTest();
                    } else {
                        finish();
                    }
                } else {
                    // Other flags go to the previous activity when it is a MessageActivity.
                    Activity activity = previousActivity();
                    if (activity instanceof MessageActivity) {
                        ((MessageActivity) activity).sendMessage(14720, data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Opens any unfinished test that has a URL first and returns without rewinding; otherwise it
     * rewinds the given minutes, resumes playback and restarts reporting.
     */
    private void seekBackMinutes(int minutes) {
        viewModel.refreshTests();
        int videoProgress;
        boolean hasFinishedAllTest = true;
        for (TestItem testItem : viewModel.getTestItems()) {
            if (testItem != null && !testItem.isFinished()) {
                viewModel.setCurrentTest(testItem);
                if (CommonUtils.isNotEmpty(testItem.getUrl())) {
                    hasFinishedAllTest = false;
                    openTestItem(testItem);
                    break;
                }
            }
        }
        if (!hasFinishedAllTest) {
            return;
        }
        viewModel.clearCurrentTest();
        videoProgress = videoPlayer.getCurrentPositionWhenPlaying();
        // With the player at 300000 ms and 2 minutes, 120000 is subtracted and playback resumes at
        // 180000; at 60000 the result would be negative, so it resumes at 1 ms.
        int backMillis = minutes * 60 * 1000;
        long playTime;
        if ((videoProgress - backMillis) < 0) {
            playTime = 1L;
        } else {
            playTime = videoPlayer.getCurrentPositionWhenPlaying() - backMillis;
        }
        videoPlayer.setVideoPlayTime(playTime);
        // The furthest watched position is lowered to the rewind point as well.
        videoPlayer.setLastPlayedProgressMax((int) playTime);
        videoPlayer.resumePlay(true);
        videoPlayer.getUpperView().removeAllViews();
        startProgressReporting();
    }

    /**
     * Pauses playback and reporting, then shows a non-cancelable notice that leaves the player; an
     * empty message falls back to the default text.
     */
    public void showSingleClientDialog(String message) {
        pauseVideoAndReporting();
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(android.R.string.dialog_alert_title);
        dialog.setMessageText(
                CommonUtils.isEmpty(message) ?
                        getResources().getString(R.string.page_only_one_client) :
                        message
        );
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        dialog.show();
    }

    /**
     * Reloads course content from the given URL, repeats after verification, and handles the
     * answer like a progress report.
     */
    private void loadCourseContent(String url) {
        viewModel.loadContent(getApplicationContext(), url, CoursePlayerActivity.this, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadCourseContent(url);
            }
        }).observe(this, new Observer<Result>() {
            @Override
            public void onChanged(@Nullable Result result) {
                handleResult(result);
            }
        });
    }

    /**
     * Opens the given URL in the common web viewer with toolbar type 2, expecting a result.
     */
    private void openWebPage(String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_APP);
    }

    /**
     * Offers retry and back buttons while retryCount is below maxRetryCount; after that only a
     * single button that leaves the player remains, along with a fixed message.
     */
    private void showLoadErrorDialog(final String url) {
        String errorTip = getResources().getString(R.string.please_check_network);
        CustomerDialog dialog = new CustomerDialog(this);
        if (retryCount >= maxRetryCount) {
            dialog.setNeutralButton(R.string.positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            });
            errorTip = "网络错误，请检查网络设置";
        } else {
            dialog.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The counter rises before the reload, so each press uses up one retry.
                    retryCount += 1;
                    loadCourseContent(url);
                }
            });
            dialog.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            });
        }

        dialog.setMessageText(errorTip);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CoursePlayerActivity.class.getName());
        super.onResume();
        // Starts the single-client monitor on every resume for students only.
        if (StringUtils.isEqual("student", comeFrom)) {
            SingleClientMonitor.getInstance().start(kickOutListener);
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CoursePlayerActivity.class.getName());
        super.onRestart();
        // With no parsed video on restart, the player closes.
        if (viewModel.getCourseVideo() == null) {
            finish();
            NBSAppInstrumentation.activityRestartEndIns();
            return;
        }
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * Sends an app broadcast with the given action; the bundle, when present, goes under "args".
     */
    public void sendBroadcastAction(String action, Bundle data) {
        Intent intent = new Intent();
        intent.setAction(action);
        if (data != null) {
            intent.putExtra("args", data);
        }
        sendBroadcast(intent);
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CoursePlayerActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CoursePlayerActivity.class.getName());
        super.onStop();
    }

    /**
     * Receives playback ticks: stops capture near the end, pauses for due tests, saves progress
     * locally and keeps the report loop armed.
     */
    private class ProgressListener extends ProgressCallback {

        @Override
        public void onProgress(int progressPercent, int currentPlayingProgress, int videoDuration) {
            checkFaceCollectTrigger(currentPlayingProgress, videoDuration);
            // getTestsAt receives the current position and faceIgnoreFlag; the first unfinished
            // test with a URL pauses playback and opens, and the rest wait for later ticks.
            List<TestItem> tests = viewModel.getTestsAt(currentPlayingProgress, faceIgnoreFlag);
            if (CommonUtils.hasItems(tests)) {
                for (TestItem testItem : tests) {
                    if (testItem != null && !testItem.isFinished()) {
                        viewModel.setCurrentTest(testItem);
                        if (CommonUtils.isNotEmpty(testItem.getUrl())) {
                            pauseVideoAndReporting();
                            openTestItem(testItem);
                            break;
                        }
                    }
                }
            }

            if (Math.abs(currentPlayingProgress - lastReportedPosition) >= SEEK_THRESHOLD_MS) {
                int lastPlayedProgress = videoPlayer.getLastPlayedProgressMax();
                viewModel.saveLocalProgress(getApplicationContext(), currentPlayingProgress, lastPlayedProgress);
                lastReportedPosition = currentPlayingProgress;
            }
            // Re-arms the loop on any tick with no pending message, so progress events restart it
            // after pauseReporting has cleared it.
            if (!handler.hasMessages(MSG_PROGRESS_CHECK)) {
                handler.sendEmptyMessageDelayed(MSG_PROGRESS_CHECK, viewModel.getReportInterval());
            }
        }
    }

    /**
     * Player event callbacks that turn start, pause, seek, completion and error events into
     * progress reports and dialogs.
     */
    private class VideoEventListener extends VideoCallbackAdapter {

        @Override
        public void onAutoComplete(String url, Object... objects) {
            // The loop stops at completion, so no playing reports follow the complete report.
            handler.removeCallbacksAndMessages(null);
            int videoDuration = videoPlayer.getDuration();
            // Tests set at the very end are checked once with the duration as the position.
            List<TestItem> tests = viewModel.getTestsAt(videoDuration, faceIgnoreFlag);
            if (CommonUtils.hasItems(tests)) {
                for (TestItem testItem : tests) {
                    if (testItem != null && !testItem.isFinished()) {
                        viewModel.setCurrentTest(testItem);
                        if (CommonUtils.isNotEmpty(testItem.getUrl())) {
                            pauseVideoAndReporting();
                            openTestItem(testItem);
                            break;
                        }
                    }
                }
            }

            reportProgress(CommiteProgressType.TYPE_COMPLETE.ordinal(), videoDuration,
                    0);
            saveProgress();

        }

        @Override
        public void onPlayError(String url, Object... objects) {
            // Errors stop the loop; only http or https URLs show the retry dialog, while local
            // files and URLs without a scheme show nothing.
            handler.removeCallbacksAndMessages(null);
            if (!StringUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri.getScheme() == null) {
                    return;
                }
                if (uri.getScheme().equals("http")
                        || uri.getScheme().equals("https")) {
                    showRetryDialog();
                }
            }
        }

        @Override
        public void onPrepared(String url, Object... objects) {
            // The stored position is restored before the start report, since that report sends the
            // seek target.
            restoreSeekPosition();
            startReportingWithSeek();
            savedLinePosition = lineAndClarityView.getSelectLinePosition();
            savedClarityPosition = lineAndClarityView.getSelectClarityPosition();

            if (videoPlayer.getWriteNoteButton() != null) {
                videoPlayer.getWriteNoteButton().setVisibility(View.VISIBLE);
            }
            videoPlayer.getShotScreenButton().setVisibility(View.VISIBLE);
        }

        @Override
        public void onPauseClicked(String url, Object... objects) {
            pauseReporting();
        }

        @Override
        public void onTouchSeek(String url, Object... objects) {
            // The event carries the position first and the fullscreen flag second; only fullscreen
            // seeks are reported.
            if (objects != null && objects.length > 0) {
                int progress = (int) objects[0];
                boolean isFs = (boolean) objects[1];
                if (isFs) {
                    reportDragProgress(progress);
                }
            }
        }

        @Override
        public void onStartClicked(String url, Object... objects) {
            reportProgressWithPosition(CommiteProgressType.TYPE_START.ordinal(), 0);
        }


        @Override
        public void onResumeClicked(String url, Object... objects) {
            startProgressReporting();
            resumeFaceCollect();
        }

        @Override
        public void onSeekStart(String url, Object... objects) {
            if (objects != null && objects.length > 0) {
                int progress = (int) objects[0];
                // Records the position at seek start, which the following drag report sends as the
                // position before the drag.
                lastDragPosition = progress;
            }
        }

        @Override
        public void onSeekbarSeek(String url, Object... objects) {
            if (objects != null && objects.length > 0) {
                int progress = (int) objects[0];
                boolean isFs = (boolean) objects[1];
                if (isFs) {
                    reportDragProgress(progress);
                }
            }
        }

        @Override
        public void onPlayStateChanged(String url, Object... objects) {
            // Any state change that leaves the player paused sends a pause report and stops the
            // loop.
            if (videoPlayer.isPaused()) {
                pauseReporting();
            }
        }

        @Override
        public void onResumeFullscreenClicked(String url, Object... objects) {
            startProgressReporting();
            resumeFaceCollect();
        }

        @Override
        public void onPauseFullscreenClicked(String url, Object... objects) {
            pauseReporting();
            // Also gives the face manager the current time as its base time when pausing in
            // fullscreen.
            FaceCollectManager.getInstance().setBaseTime(System.currentTimeMillis());
        }
    }

    /**
     * Reports the live position; every caller in this class passes 0 for the second position.
     */
    private void reportProgressWithPosition(int type, int lastPlayedProgress) {
        int currentProgress = videoPlayer.getCurrentPositionWhenPlaying();
        reportProgress(type, currentProgress, lastPlayedProgress);
    }

    /**
     * Sets up the line as a fresh source with the video title, enables the clarity label with the
     * line's text, and starts playback.
     */
    private void applyVideoLine(VideoLineBean videoLineBean) {
        ClarityItem clarityItem = toClarityItem(videoLineBean);
        videoPlayer.setUpClarity(clarityItem, false, viewModel.getCourseVideo().getTitle());
        videoPlayer.getTvClarity().setText(videoLineBean.getPx());
        videoPlayer.getTvClarity().setEnabled(true);
        videoPlayer.startPlayLogic();
    }

    private void saveScreenshot(final Bitmap bitmap) {
        new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe((Consumer<Boolean>) granted -> {
                    if (granted) {
                        File captureFile = null;
                        try {
                            File extFile = DirectoryManager.getInstance().getDirectory("images");
                            if (!extFile.exists()) {
                                extFile.mkdirs();
                            }

                            // Images go to the "images" directory, named by the current time in
                            // milliseconds with a .jpg extension.
                            captureFile = new File(extFile, System.currentTimeMillis() + ".jpg");
                            if (!captureFile.exists()) {
                                captureFile.createNewFile();
                            }

                            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(captureFile))) {
                                // Compression at full JPEG quality; failure is turned into an
                                // IOException so the gallery entry and success toast are skipped.
                                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                                    throw new IOException("Bitmap compress failed");
                                }
                                bos.flush();
                            }
                            // Adds the saved file to the system image collection so the gallery
                            // can show it.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                            values.put(MediaStore.MediaColumns.DATA, captureFile.getAbsolutePath());
                            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            ToastUtils.show(CoursePlayerActivity.this, CoursePlayerActivity.this.getString(R.string.preview_image_save));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.show(CoursePlayerActivity.this, CoursePlayerActivity.this.getResources().getString(R.string.public_permission_external_storage_failed));
                    }
                });
    }

    /**
     * Opens a test page with no transition, unless a test is already open or this one is finished;
     * onReceiveMessage clears the guard when the page replies.
     */
    private void openTestItem(TestItem testItem) {
        if (testLaunched || testItem.isFinished()) {
            return;
        }
        testLaunched = true;
        Intent intent = new Intent(this, CourseVideoWebActivity.class);
        intent.putExtra("testItem", testItem);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

}
