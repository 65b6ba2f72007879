/*
 * Previews a local video with an IjkMediaPlayer drawn on a TextureRenderView, and on confirm
 * transcodes it into a new MP4 with Mp4Composer, returning a path to the caller as the activity
 * result. onCreate reads the "video_path" extra, binds the views and loads a thumbnail in the
 * background. Playback is built on demand: the play button with no player calls reloadVideo, which
 * registers the render callback, and openVideo runs once a surface exists. currentState and
 * targetState let a start or seek requested early be applied later in onPrepared or
 * onSurfaceChanged. The playbackActive flag is shared between the UI thread and a background loop
 * that polls the playback position.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.media.TextureRenderView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.daasuu.mp4compose.composer.Mp4Composer;
import lib.main.app.config.StorageOwner;
import lib.main.app.image.BitmapUtils;
import lib.main.app.image.MediaUtils;
import app.core.mobile.common.ThreadPools;
import lib.main.app.widget.render.RenderView;
import app.core.common.log.Logger2;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import app.core.base.ui.BaseActivity;
import app.file.FileUtils;
import media.video.VideoOptions;
import media.video.VideoUtils;
import app.viewmodel.ViewModels;
import app.common.util.DensityUtils;
import app.common.util.ToastUtils;

import java.io.File;
import java.util.concurrent.Executor;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频压缩页面
 */
@NBSInstrumented
public class CompressActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * State codes for currentState and targetState; currentState is what the player has reached,
     * targetState is what the screen has asked for, so a request made too early is remembered and
     * acted on later.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_LOADING = 4;
    public static final int STATE_COMPLETED = 5;

    public static Executor backgroundExecutor = ThreadPools.getExecutor();

    /**
     * Current transcoding job; compressVideo cancels any previous one before building a new one,
     * and onDestroy cancels whatever is still set.
     */
    public Mp4Composer transcoder;

    public FrameLayout videoContainer;
    public RelativeLayout loadingLayout;

    public ImageView coverImage;
    public TextureRenderView renderView;
    /**
     * Set by pause() when a playing video is paused; the play branch of onClick reads it to decide
     * between resuming in place and rewinding to zero with a fresh seek bar setup.
     */
    public boolean paused = false;
    /**
     * Wall-clock timestamps in milliseconds recorded when preparation starts and finishes and when
     * a seek starts and completes.
     */
    public long prepareStartTime = 0;
    public long preparedTime = 0;
    public long seekStartTime = 0;
    public long seekCompleteTime = 0;
    public int currentProgress = 0;
    /**
     * Position in milliseconds to seek to once the player can accept it; seekTo stores it here
     * when the player is not usable, and 0 means no pending seek.
     */
    public int seekWhenPrepared = 0;
    public int currentState = 0;
    // requested target state
    public int targetState = 0;

    /**
     * Path that is played and compressed; it starts as an empty string, takes the intent extra
     * when one is given, and is replaced by the output file path after a successful transcode so
     * finishWithResult returns the new file.
     */
    public String videoPath = "";
    /**
     * Created on the thread that builds the activity, so runnables posted here from the polling
     * loop and the transcoder listener run on the main thread.
     */
    public Handler handler = new Handler();

    public CircleProgressBar loadingProgressBar;

    public int videoWidth; // video width reported by the player
    public int videoHeight; // video height reported by the player

    public int renderWidth; // width of the render surface
    public int renderHeight; // height of the render surface

    /**
     * Last rotation value reported through MEDIA_INFO_VIDEO_ROTATION_CHANGED; initRenderView
     * reapplies it to the render view.
     */
    public int videoRotation;

    /**
     * Sample aspect ratio numerator and denominator read from the player and passed to the render
     * view so the picture is shaped correctly.
     */
    public int sarNum;
    public int sarDen;
    public IjkMediaPlayer mediaPlayer;
    /**
     * Raw "video_path" intent extra; it is copied into videoPath only when it is non-null and
     * non-empty.
     */
    public String extraVideoPath;

    /**
     * Makes only the first progress callback of a transcode lock the UI; startTranscode sets it
     * back to true before each job starts.
     */
    public boolean firstProgress = true;

    public ImageButton playPauseButton;
    public TextView confirmButton;
    public SeekBar seekBar;
    public TextView cancelButton;
    public int bufferPercent;
    public NBSTraceUnit traceUnit;
    /**
     * Reads the size and sample aspect ratio from the player rather than the callback arguments,
     * and pushes them to the render view only when both dimensions are non-zero, so a 0x0 report
     * during probing does not collapse the view.
     */
    public IMediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            sarNum = mp.getVideoSarNum();
            sarDen = mp.getVideoSarDen();

            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(sarNum, sarDen);
                }
                renderView.requestLayout();
            }


        }
    };

    /**
     * Marks the player prepared, refreshes the seek bar range, starts position polling, applies
     * any pending seek, and starts playback only when targetState asks for it and the surface can
     * be used at once; otherwise onSurfaceChanged starts it later.
     */
    public IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            preparedTime = System.currentTimeMillis();
            currentState = STATE_PREPARED;
            updateProgress(0);
            // 开始刷新进度
            startProgressUpdates();
            playPauseButton.setImageResource(com.elnoren.mobile.R.drawable.video_view_play);
            setControlsEnabled(false);
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            // Copied before seekTo runs, because seekTo clears seekWhenPrepared once the seek is
            // issued, and the branch further down still needs to know a seek was requested.
            int seekToPosition = seekWhenPrepared;
            if (seekToPosition != 0) {
                // 跳转位置
                seekTo(seekToPosition);
            }

            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(sarNum, sarDen);
                    // With a render view that waits for resize, a surface of 1080x1920 and a video
                    // of 720x1280 skip the start here; onSurfaceChanged starts playback once the
                    // surface reports 720x1280.
                    if (!renderView.shouldWaitForResize() || (renderWidth == videoWidth && renderHeight == videoHeight)) {
                        if (targetState == STATE_PLAYING) {
                            start();
                        } else if (!isPlaying() && seekToPosition == 0) {
                            getCurrentPosition();
                        }
                    }
                }
            } else {
                // We don't know the video size yet, but should start anyway.
                if (targetState == STATE_PLAYING)
                    start();
            }

        }
    };
    /**
     * Sets both states to completed and clears playbackActive so the polling loop exits on its
     * next pass, then resets the seek bar and button.
     */
    public IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            currentState = STATE_COMPLETED;
            targetState = STATE_COMPLETED;
            playbackActive = false;
            onPlaybackComplete();
        }
    };


    /**
     * Only the rotation change code has an effect, storing the value and forwarding it to the
     * render view; every code returns true.
     */
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    videoRotation = extra;
                    if (renderView != null) {
                        renderView.setVideoRotation(extra);
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_DECODED_START:
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_DECODED_START:
                    break;
                case IMediaPlayer.MEDIA_INFO_OPEN_INPUT:
                    break;
                case IMediaPlayer.MEDIA_INFO_FIND_STREAM_INFO:
                    break;
                case IMediaPlayer.MEDIA_INFO_COMPONENT_OPEN:
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_SEEK_RENDERING_START:
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_SEEK_RENDERING_START:
                    break;
                default:
                    break;
            }
            return true;
        }
    };


    /**
     * Putting both states in error makes isPlayerValid false, so start, seekTo, getCurrentPosition
     * and isPlaying stop using the player; returning true reports the error as handled.
     */
    public IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            return true;
        }
    };


    public IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
            bufferPercent = percent;
        }
    };

    // 视频跳转完成之后调用
    public IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer iMediaPlayer) {
            // Completion timestamp paired with seekStartTime set in seekTo.
            seekCompleteTime = System.currentTimeMillis();
        }
    };

    /**
     * Ties the surface lifecycle to the player; each handler ignores holders that belong to any
     * view other than the current renderView.
     */
    public RenderView.Callback renderCallback = new RenderView.Callback() {
        @Override
        public void onSurfaceChanged(@NonNull RenderView.SurfaceHolder holder, int format, int width, int height) {
            if (holder.getRenderView() != renderView) {
                return;
            }

            // The stored size feeds the size-match check in onPrepared; here playback starts only
            // if a player exists, targetState is playing and the size test passes, with any
            // pending seek applied first.
            renderWidth = width;
            renderHeight = height;
            boolean isValidState = (targetState == STATE_PLAYING);
            boolean hasValidSize = !renderView.shouldWaitForResize() || (videoWidth == width && videoHeight == height);
            if (mediaPlayer != null && isValidState && hasValidSize) {
                if (seekWhenPrepared != 0) {
                    seekTo(seekWhenPrepared);

                }
                start(); // 進行播放
            }
        }

        @Override
        public void onSurfaceCreated(@NonNull RenderView.SurfaceHolder holder, int width, int height) {
            if (holder.getRenderView() != renderView) {
                return;
            }

            // openVideo refuses to run without this holder; an existing player is re-attached to
            // the new surface instead of being rebuilt.
            surfaceHolder = holder;
            if (mediaPlayer != null) {
                attachPlayer(mediaPlayer, holder);
            } else {
                openVideo(); // mediaPlayer 为空，则重新进行加载
            }
        }

        @Override
        public void onSurfaceDestroyed(@NonNull RenderView.SurfaceHolder holder) {
            if (holder.getRenderView() != renderView) {
                return;
            }
            // Cleared so a later openVideo waits for a new surface rather than binding to one that
            // is gone.
            surfaceHolder = null;
            // after we return from this we can't use the surface any more
            releaseDisplay();
        }
    };

    /**
     * Loop flag for the background loop in startProgressUpdates; it is written on the main thread
     * and read and written on the polling thread.
     */
    public boolean playbackActive;

    public RenderView.SurfaceHolder surfaceHolder;

    /**
     * Counts the player usable when it exists and its state is prepared, playing, loading or
     * completed; error, idle and preparing are excluded.
     */
    private boolean isPlayerValid() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    /**
     * Decodes a video thumbnail off the main thread and passes it to BitmapUtils.resize with 80dp
     * converted to pixels and 0; when a bitmap comes back the cover is shown, and on failure or a
     * null frame the cover stays as it was.
     */
    private void loadCoverImage() {
        TaskExecutor.getInstance().wrap(new BackgroundTask<Bitmap>() {
            @Override
            public Bitmap doInBackground() {
                Bitmap originBitmap = MediaUtils.getVideoThumbnail(videoPath);
                if (originBitmap != null) {
                    return BitmapUtils.resize(originBitmap, DensityUtils.dp2px(CompressActivity.this, 80.0F), 0);
                }
                return null;
            }
        }).subscribe(new TaskCallback<Bitmap>() {
            @Override
            public void onComplete(@Nullable Bitmap data) {
                if (data != null) {
                    coverImage.setVisibility(View.VISIBLE);
                    coverImage.setImageBitmap(data);
                }
            }

            @Override
            public void onError(@NonNull Throwable error) {

            }
        });
    }

    public void showProgress(int progress, String currentTime, String durationTime) {

    }


    /**
     * Splits milliseconds into whole minutes and seconds, e.g. 125400 ms gives 2 minutes and 5400
     * / 1000 = 5 seconds, "02:05"; minutes are not folded into hours, so 3900000 ms gives "65:00".
     */
    private String formatTime(int ms) {
        int minutes = ms / (60 * 1000);
        int seconds = (ms % (60 * 1000)) / 1000;
        String timeString = String.format("%02d:%02d", minutes, seconds);

        return timeString;
    }

    /**
     * Returns the current videoPath under "videoPath" with RESULT_OK; after a failed transcode
     * videoPath is unchanged, so the caller gets the input path back.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("videoPath", videoPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void setControlsEnabled(boolean enabled) {

    }


    /**
     * Must run after setContentView; registers this activity for clicks and seek bar changes,
     * while the render callback is registered later by initRenderView.
     */
    private void bindViews() {
        renderView = (TextureRenderView) findViewById(R.id.trv_compress);
        coverImage = (ImageView) findViewById(com.elnoren.mobile.R.id.iv_compress_cover);
        videoContainer = (FrameLayout) findViewById(R.id.video_compress_container);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);

        loadingProgressBar = (CircleProgressBar) findViewById(R.id.pb_compress_loading);

        seekBar = (SeekBar) findViewById(com.elnoren.mobile.R.id.video_sb_process_play);
        seekBar.setOnSeekBarChangeListener(this);

        cancelButton = (TextView) findViewById(R.id.tv_compress_cancel);
        cancelButton.setOnClickListener(this);

        confirmButton = (TextView) findViewById(R.id.tv_compress_sure);
        confirmButton.setOnClickListener(this);

        playPauseButton = (ImageButton) findViewById(com.elnoren.mobile.R.id.video_ib_play_pause);
        playPauseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Click tracing hooks wrap the whole handler, entering here and exiting at the end.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int i = v.getId();
        // Cancel finishes without setting a result, so the caller sees Android's default
        // RESULT_CANCELED; confirm compresses when a path is present and otherwise shows a toast.
        if (i == R.id.tv_compress_cancel) {
            finish();

        } else if (i == R.id.tv_compress_sure) {
            if (!TextUtils.isEmpty(videoPath)) {
                compressVideo(videoPath);
            } else {
                ToastUtils.show(CompressActivity.this, "路径为空...");
            }
        } else if (i == R.id.video_ib_play_pause) {
            // With no player, the tap builds one through reloadVideo; with a player, a playing
            // video is paused and a stopped one is started.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                } else {
                    playPauseButton.setImageResource(com.elnoren.mobile.R.drawable.video_view_play);
                    if (mediaPlayer != null) {
                        // Set before start so the flag is true if the polling loop is started
                        // below.
                        playbackActive = true;
                        mediaPlayer.start();
                        // When paused is false this is a first start or a start after completion:
                        // it rewinds to zero, resets the seek bar range and starts a polling loop;
                        // after pause() the earlier loop is still running because pause leaves
                        // playbackActive set.
                        if (!paused) {
                            mediaPlayer.seekTo(0);
                            //初始化播放进度条
                            seekBar.setMax((int) mediaPlayer.getDuration());
                            seekBar.setEnabled(true);
                            startProgressUpdates();
                        }
                    }
                    paused = false;
                }
            } else {
                reloadVideo();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Any running job is cancelled first; the output goes to the "video_transcoding" storage
     * directory under a name from FileUtils.formatCurrentDate("mp4"), and the target options
     * arrive through LiveData observed with this activity's lifecycle, each emitted value calling
     * startTranscode.
     */
    private void compressVideo(String path) {

        if (transcoder != null) {
            transcoder.cancel();
            transcoder = null;
        }
        // Uri.fromFile yields a file scheme URI for the local path, which Mp4Composer reads as its
        // source.
        Uri uri = Uri.fromFile(new File(path));
        File dir = ViewModels
                .get(StorageOwner.class)
                .getStorage("video_transcoding")
                .getDirectory();
        File output = new File(dir, FileUtils.formatCurrentDate("mp4"));

        VideoUtils
                .loadVideoOptions(this, uri)
                .observe(this, new Observer<VideoOptions>() {
                    @Override
                    public void onChanged(@Nullable final VideoOptions options) {
                        startTranscode(uri, output, options);
                    }
                });
    }

    /**
     * Builds the job with the target width, height and bitrate from the options; every listener
     * callback that touches views is posted to a handler first, so view changes happen on the main
     * thread.
     */
    private void startTranscode(final Uri uri, final File outputFile, VideoOptions options) {
        transcoder = new Mp4Composer(uri, outputFile.getPath(), this)
                .size(options.size.getWidth(), options.size.getHeight())
                .videoBitrate(options.bitrate)
                .listener(new Mp4Composer.Listener() {
                    @Override
                    public void onCurrentWrittenVideoTime(long time) {

                    }

                    @Override
                    public void onProgress(double progress) {

                        getWeakHandler().post(() -> {
                            if (firstProgress) {
                                pause();

                                playPauseButton.setEnabled(false);
                                confirmButton.setEnabled(false);
                                seekBar.setEnabled(false);

                                loadingLayout.setVisibility(View.VISIBLE);
                                firstProgress = false;
                            }
                        });

                    }

                    @Override
                    public void onCanceled() {
                        getWeakHandler().post(() -> {
                            playPauseButton.setEnabled(true);
                            confirmButton.setEnabled(true);
                            seekBar.setEnabled(true);

                            loadingLayout.setVisibility(View.GONE);

                        });
                    }

                    @Override
                    public void onFailed(Exception exception) {
                        handler.post(() -> {
                            playPauseButton.setEnabled(true);
                            confirmButton.setEnabled(true);
                            seekBar.setEnabled(true);

                            loadingLayout.setVisibility(View.GONE);

                            finishWithResult();
                        });
                    }

                    @Override
                    public void onCompleted() {
                        handler.post(() -> {
                            loadingLayout.setVisibility(View.GONE);
                            videoPath = outputFile.getPath();
                            finishWithResult();
                        });


                    }
                });
        // Reset just before starting so the new job locks the UI on its own first progress
        // callback.
        firstProgress = true;
        transcoder.start();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing calls bracket creation, starting here and ending after the cover load is queued.
        NBSTraceEngine.startTracing(CompressActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress);
        extraVideoPath = getIntent().getStringExtra("video_path");
        Logger2.log("压缩传来的路径", extraVideoPath);
        // Both checks are needed because the extra may be absent (null) or empty; in either case
        // videoPath keeps its initial empty string.
        if (extraVideoPath != null && !TextUtils.isEmpty(extraVideoPath)) {
            videoPath = extraVideoPath;
        }
        bindViews();
        loadCoverImage();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Passing true clears targetState as well and abandons audio focus; the transcoder is
            // cancelled below.
            releasePlayer(true);
        }
        playPauseButton.setEnabled(true);
        confirmButton.setEnabled(true);

        seekBar.setEnabled(true);

        loadingLayout.setVisibility(View.GONE);
        if (transcoder != null) {
            transcoder.cancel();
        }
    }

    /**
     * Fires both for user drags and for the polling loop's setProgress; a value past the duration
     * is clamped, e.g. duration 10000 and progress 10250 set the bar back to 10000, before the
     * time labels are refreshed.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mediaPlayer != null) {
            long duration = mediaPlayer.getDuration();
            if (progress > duration) {
                progress = (int) duration;
                seekBar.setProgress(progress);
            }
            updateProgress(progress);
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The player is seeked only when the user releases the thumb, clamped to the duration, so
     * dragging itself issues no seeks.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        seekBar.getId();

        int progress = seekBar.getProgress();
        if (mediaPlayer != null) {
            if (progress < mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(progress);
            } else {
                mediaPlayer.seekTo(mediaPlayer.getDuration());
            }
        }
    }

    /**
     * Seeks at once when the player is usable and clears any pending position; otherwise the time
     * is stored, e.g. seekTo(5000) while idle leaves 5000 in seekWhenPrepared for onPrepared or
     * onSurfaceChanged to apply.
     */
    public void seekTo(int time) {

        if (isPlayerValid()) {
            seekStartTime = System.currentTimeMillis();
            mediaPlayer.seekTo(time);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = time;
        }
    }

    // 初始化 seekBar 的值
    public void updateProgress(int progress) {

        // Sets the bar range to the duration and enables play and seeking; the time strings are
        // built from the player's own position and duration, while the progress argument is passed
        // through unchanged.
        seekBar.setMax((int) this.mediaPlayer.getDuration());
        playPauseButton.setEnabled(true);
        seekBar.setEnabled(true);
        int position = mediaPlayer == null ? 0 : (int) mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer != null ? (int) mediaPlayer.getDuration() : 0;
        String currentTime = formatTime(position);
        String sumTime = formatTime(duration);
        showProgress(progress, currentTime, sumTime);
    }

    // 返回当前时长值
    public int getCurrentPosition() {

        // Returns 0 when the player is unusable, e.g. before it exists or after an error.
        if (isPlayerValid()) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    // 返回是否处于播放
    public boolean isPlaying() {

        if (isPlayerValid() && mediaPlayer.isPlaying()) {
            return true;
        }
        return false;
    }


    /**
     * Does nothing without a path or a surface; onSurfaceCreated calls it again once the surface
     * exists. The old player is released with targetState kept, so a pending play request survives
     * the reopen, and music-stream audio focus is requested with no listener.
     */
    public void openVideo() {

        if (!TextUtils.isEmpty(videoPath) && surfaceHolder != null) {
            releasePlayer(false);
            // 对系统音频管理器进行管理
            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            // Any exception while building or preparing the player puts both states in error and
            // calls errorListener directly with MEDIA_ERROR_UNKNOWN.
            try {
                mediaPlayer = new IjkMediaPlayer();

                // set listeners
                mediaPlayer.setOnPreparedListener(preparedListener);
                mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.setOnErrorListener(errorListener);
                mediaPlayer.setOnInfoListener(infoListener);
                mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
                mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
                // prepare
                bufferPercent = 0;
                String scheme = videoPath;
                // The plain file path is passed as the data source without turning it into a URI.
                mediaPlayer.setDataSource(scheme);
                // Attached before prepareAsync so the player already has its output surface when
                // preparation finishes.
                attachPlayer(mediaPlayer, surfaceHolder);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setScreenOnWhilePlaying(true);
                prepareStartTime = System.currentTimeMillis();
                mediaPlayer.prepareAsync();
                // Set after prepareAsync returns; onPrepared later moves the state to prepared.
                currentState = STATE_LOADING;
            } catch (Exception e) {
                currentState = STATE_ERROR;
                targetState = STATE_ERROR;
                errorListener.onError(mediaPlayer, IjkMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    /**
     * A null player is ignored, a null holder detaches the display, and otherwise the holder binds
     * its surface to the player.
     */
    private void attachPlayer(IMediaPlayer mediaPlayer, RenderView.SurfaceHolder holder) {
        if (mediaPlayer == null)
            return;
        if (holder == null) {
            mediaPlayer.setDisplay(null);
            return;
        }
        holder.bindToMediaPlayer(mediaPlayer);
    }

    /**
     * Acts only while playing; paused makes the next play tap resume without rewinding, and
     * playbackActive is left set so polling continues.
     */
    public void pause() {

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playPauseButton.setImageResource(com.elnoren.mobile.R.drawable.video_view_pause);
                paused = true;
            }
        }
    }

    /**
     * Registers the render callback before opening, so if no surface exists yet openVideo returns
     * and onSurfaceCreated opens the video later.
     */
    public void reloadVideo() {
        initRenderView();
        openVideo();
    }

    /**
     * Detaches the surface from the player but keeps the player and its position.
     */
    public void releaseDisplay() {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    /**
     * A playing video is rewound in place; otherwise the polling flag is cleared and the render
     * view and player are rebuilt.
     */
    public void replay() {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
            return;
        }
        this.playbackActive = false;
        reloadVideo();
    }

    /**
     * Resets the bar to zero and disables it; because paused is false after a resume, the next
     * play tap takes the rewind branch of onClick, which re-enables the bar.
     */
    public void onPlaybackComplete() {
        // ...重置进度及播放按钮等
        currentProgress = 0;
        seekBar.setProgress(0);
        seekBar.setEnabled(false);

        playPauseButton.setImageResource(com.elnoren.mobile.R.drawable.video_view_pause);
        playPauseButton.setEnabled(true);
        setControlsEnabled(false);

    }

    @Override
    public void onStop() {
        // Start, stop, restart and resume each forward to their super method wrapped in tracing
        // calls and add no other behavior.
        NBSApplicationStateMonitor.getInstance().activityStopped(CompressActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CompressActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * When a player exists it is detached and the view is taken out of its container and callback
     * list; then the aspect ratio mode is set to 0, the known size, sample aspect ratio and
     * rotation are reapplied only when positive, the view is centered at wrap content size, and
     * the render callback is registered.
     */
    public void initRenderView() {
        if (renderView != null) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
                renderView.removeRenderCallback(renderCallback);
                videoContainer.removeView(renderView);
            }
        }

        if (renderView != null) {
            renderView.setAspectRatio(0);
            if (videoWidth > 0 && videoHeight > 0) {
                renderView.setVideoSize(videoWidth, videoHeight);
            }
            if (sarNum > 0 && sarDen > 0) {
                renderView.setVideoSampleAspectRatio(sarNum, sarDen);
            }
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER);
            renderView.setLayoutParams(lp);
            videoContainer.requestLayout();
            renderView.addRenderCallback(renderCallback);
            renderView.setVideoRotation(videoRotation);
            // The long click is consumed by returning true, so it does not pass on to other
            // handlers.
            renderView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    NBSActionInstrumentation.onLongClickEventEnter(view, this);
                    NBSActionInstrumentation.onLongClickEventExit();
                    return true;
                }
            });
        }

    }

    /**
     * Always records playing as the target even if the player is not ready; called before
     * preparation it only changes targetState, and onPrepared or onSurfaceChanged calls it again.
     */
    public void start() {
        if (isPlayerValid()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    /**
     * Acts only while playing: the player is stopped, released and dropped, and polling is told to
     * end; currentState is not changed here.
     */
    public void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            this.playbackActive = false;
        }
    }

    /**
     * Each call starts a background loop that every 500 ms reads the position, hides the cover
     * once the position is above zero, and moves the seek bar, until playbackActive is false; any
     * exception, including one from mediaPlayer having become null, ends the loop and is printed.
     */
    public void startProgressUpdates() {
        TaskExecutor executor = TaskExecutor.getInstance();
        executor.wrap(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                try {
                    // Setting the flag here keeps the polling loop below running.
                    playbackActive = true;
                    while (playbackActive) {
                        int progress = (int) mediaPlayer.getCurrentPosition();
                        if (progress > 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    coverImage.setVisibility(View.GONE);
                                }
                            });

                        }

                        seekBar.setProgress(progress);
                        Thread.sleep(500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }).execute();
    }

    /**
     * Resets then releases the player and marks it idle; targetState is cleared only when asked,
     * since openVideo passes false to keep a pending play request and onDestroy passes true. Audio
     * focus is abandoned only if a player existed.
     */
    public void releasePlayer(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(null);
        }
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CompressActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {

        NBSAppInstrumentation.activityResumeBeginIns(CompressActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


}
