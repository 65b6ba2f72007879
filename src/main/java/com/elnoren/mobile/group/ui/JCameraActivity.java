/*
 * Hosts the camera screen. It reads a JCameraConfig from the launching intent, fills in defaults
 * and folders, configures the camera view and hands capture events to a CameraListener, which
 * calls back into the package-private helpers here. Startup is gated by optional real-name
 * confirmation and then the camera permission; only after that does doOnCreate build the view, so
 * cameraView can still be null in lifecycle callbacks. Results leave through finishWithResult,
 * finishWithVideoResult or finishWithCancel. onActivityResult routes replies from the editor,
 * settings, cropper and OCR screens by request code. Video compression runs a VideoTranscoder
 * whose callbacks post back through the weak handler.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elnoren.camera.JCameraView;
import com.elnoren.camera.listener.ErrorListener;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.exam.live.ExamLiveManager;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.core.common.base.AppContext;
import app.file.FileUtils;
import media.video.VideoOptions;
import media.video.VideoUtils;
import common.core.modules.auth.RealNameChecker;
import app.common.util.ToastUtils;
import app.core.base.ui.BaseActivity;
import app.core.common.log.Logger2;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import app.config.AppConfig;
import app.base.util.ActivityUtils;
import app.base.util.StringUtils;
import common.transcode.engine.video.VideoTranscoder;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

@NBSInstrumented
public class JCameraActivity extends BaseActivity {

    //CaptureLayout
    public final static int MODE_PHOTO = 0x000001;
    /**
     * The MODE_ values are written into JCameraResult as optMode so callers can tell photo results
     * from video results.
     */
    public final static int MODE_VIDEO = 0x000002;
    public final static int MODE_OCR = 0x000000;

    public final static int DEFAULT_MAX_IMAGE = 9;
    public final static int DEFAULT_DURATION = 30000; //默认30s


    //ImageEditor
    public final static int SHOW_MODE_ALL = 0x0FF00;
    /**
     * Returning from app settings under this code reruns doOnCreate.
     */
    public final static int REQUEST_SETTINGS = 0x0FF02;
    /**
     * Request code for the OCR screen; on success its reply intent is passed through unchanged.
     */
    public final static int REQUEST_VIDEO_OCR = 0x0FF03;//启动ocr识别界面的请求码
    // 图片保存质量
    public final int captureQuality = 100;

    /**
     * The running transcoder, kept so a new transcode or onDestroy can cancel it.
     */
    public VideoTranscoder imageEditor;
    public JCameraView cameraView;
    /**
     * Temporary editor source files added by CameraListener.editImage and emptied by
     * copyImagesInBackground.
     */
    public List<String> imagePaths = new ArrayList<>();

    public File tempFile = null;
    /**
     * One permit: at most one edit save runs at a time; acquired and released inside
     * CameraListener.editImage.
     */
    public Semaphore saveLock = new Semaphore(1);
    public View loadingView;//压缩视频页面
    /**
     * Set true before each transcode; the first progress event of a run shows the loading view and
     * clears it, so the view is shown once per run.
     */
    public boolean resultReady = true;
    /**
     * Set by readIntentConfig, which leaves it non-null with image and video homes filled in.
     */
    public JCameraConfig cameraConfig;//拍摄前配置参数
    public Future<Void> saveTask;
    public NBSTraceUnit _nbs_trace;

    /**
     * Runs only after the camera permission is granted or on return from settings.
     * readIntentConfig must come first because initCameraView reads cameraConfig.
     */
    private void doOnCreate() {
        readIntentConfig();
        initCameraView();
        initLoadingView();
    }

    private void requestCameraPermission() {
        RxPermissions request = new RxPermissions(JCameraActivity.this);
        // The request is asynchronous; a denial leaves the view unbuilt and offers app settings
        // instead.
        request.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    doOnCreate();
                } else {
                    showPermissionDialog(JCameraActivity.this, getResources().getString(R.string.camera_no_pression_title)
                            , getResources().getString(R.string.public_permission_camera));
                }
            }
        });
    }

    /**
     * Deletes every file in imagePaths on a worker thread, using a snapshot so the shared list is
     * changed only in the posted runnable.
     */
    private void copyImagesInBackground() {
        final List<String> pathsCopy = new ArrayList<>();
        pathsCopy.addAll(imagePaths);

        new Thread(new Runnable() {
            @Override
            public void run() {
                //页面刚加载，处理页面已经被销毁的场景，如果需要更新UI则postHandler
                Iterator<String> iterator = pathsCopy.iterator();
                while (iterator.hasNext()) {
                    String temp = iterator.next();
                    // Each entry is removed after its file is deleted, so pathsCopy is empty by
                    // the post and imagePaths ends up empty.
                    FileUtils.delete(temp);
                    iterator.remove();
                }

                getWeakHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        imagePaths.clear();
                        imagePaths.addAll(pathsCopy);
                    }
                });
            }
        }).start();
    }

    //生成视频文件名
    private String generateVideoName() {
        Date date = new Date();
        // Names carry a millisecond timestamp, so two calls within the same millisecond produce
        // the same name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return formatter.format(date) + ".mp4";
    }

    //生成照片名称
    String generateJpgName() {
        Date date = new Date();//当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return formatter.format(date) + ".jpg";
    }

    /**
     * Unlike the other two name generators, this one adds no extension.
     */
    String generateImageName() {
        Date date = new Date();//当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return "img_" + formatter.format(date);
    }

    /**
     * Sets RESULT_CANCELED with no data before closing.
     */
    void finishWithCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }


    /**
     * Pushes the config's settings into the camera view, then attaches the error and capture
     * listeners.
     */
    private void initCameraView() {
        cameraView = (JCameraView) findViewById(R.id.jcameraview);
        cameraView.doInitView();
        cameraView.setSaveVideoPath(cameraConfig.getVideoHome());
        cameraView.setFeatures(cameraConfig.getStatus());
        cameraView.setCaptureType(cameraConfig.getCaptureType());
        cameraView.setRecordType(cameraConfig.getRecordType());
        cameraView.setCameraId(cameraConfig.getCameraId());
        cameraView.setShowEditButton(cameraConfig.isShowEditButton());
        cameraView.setMaxPreviewWith(cameraConfig.getMaxPreviewWith());
        cameraView.setMediaQuality(1600000);

        int showMode = SHOW_MODE_ALL;
        // A positive show mode from the config replaces the SHOW_MODE_ALL default; zero or below
        // keeps it.
        if (cameraConfig != null && cameraConfig.getShowMode() > 0) {
            showMode = cameraConfig.getShowMode();
        }
        cameraView.setShowMode(showMode, cameraConfig.getMaxImage());
        cameraView.setDuration(cameraConfig.getDuration());
        // The flag is the inverse of the compress setting; when compression is on, processVideo
        // calls stopVideo itself.
        cameraView.setShouldStopVideo(!cameraConfig.isVideoNeedCompress());


        //error listener
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void AudioPermissionError(String fileName) {
                Logger2.log("CJT", "AudioPermissionError");
                // Errors arriving after finishing has begun are ignored so nothing is shown on a
                // closing screen.
                if (isFinishing()) {
                    return;
                }

                // An empty name falls back to the literal text "AudioPermissionError" as the toast
                // message.
                if (StringUtils.isEmpty(fileName)) {
                    fileName = "AudioPermissionError";
                }
                ToastUtils.show(JCameraActivity.this, fileName);
            }

            @Override
            public void onError() {
                if (isFinishing()) {
                    return;
                }
                // The dialog goes through runOnUiThread, so this callback may be invoked from any
                // thread.
                JCameraActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPermissionDialog(JCameraActivity.this, getResources().getString(R.string.camera_no_pression_title)
                                , getResources().getString(R.string.public_permission_camera));
                    }
                });
            }

            @Override
            public void singerOptartionToast() {
                // The toast appears only when the config supplies non-empty text.
                if (!(StringUtils.isEmpty(cameraConfig.getSingleOptMessage()))) {
                    ToastUtils.show(JCameraActivity.this, cameraConfig.getSingleOptMessage());
                }
            }
        });

        //callback
        cameraView.setJCameraLisenter(new CameraListener(this));
    }

    /**
     * 解析参数配置
     */
    private void readIntentConfig() {
        Intent intent = getIntent();
        // A missing intent, missing extras or a missing parcel all fall through to a default
        // config below.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                cameraConfig = extras.getParcelable("JCameraConfig");
            }
        }

        if (cameraConfig == null) {
            cameraConfig = new JCameraConfig();
        }
        // Empty homes default to camera/images/ and camera/video_cache/ under the external cache
        // dir. The trailing separator lets file names be appended directly.
        if (StringUtils.isEmpty(cameraConfig.getImageHome())) {
            cameraConfig.setImageHome(getExternalCacheDir().getAbsolutePath() + File.separator + "camera"
                    + File.separator + "images" + File.separator);
        }
        if (StringUtils.isEmpty(cameraConfig.getVideoHome())) {
            cameraConfig.setVideoHome(getExternalCacheDir().getAbsolutePath() + File.separator + "camera"
                    + File.separator + "video_cache" + File.separator);
        }

        File imageHome = new File(cameraConfig.getImageHome());
        File videoHome = new File(cameraConfig.getVideoHome());
        // Folders are created up front so later saves can write straight into them.
        if (!imageHome.exists()) {
            imageHome.mkdirs();
        }
        if (!videoHome.exists()) {
            videoHome.mkdirs();
        }

        //默认9张
        if (cameraConfig.getMaxImage() == 0) {
            cameraConfig.setMaxImage(DEFAULT_MAX_IMAGE);
        }

        if (cameraConfig.getDuration() == 0) {
            cameraConfig.setDuration(DEFAULT_DURATION);
        }

        if (cameraConfig.getStatus() == 0) {
            cameraConfig.setStatus(259);
        }
        // Keeps CutImageConfig non-null, since quick capture reads its fields without checks.
        if (cameraConfig.getCutImageConfig() == null) {
            cameraConfig.setCutImageConfig(new JCameraConfig.CutImageConfig());
        }
    }

    /**
     * 初始化压缩loading
     */

    private void initLoadingView() {
        loadingView = findViewById(R.id.rl_loading);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 以RGB_565解码图片，减少内存占用
     */
    private Bitmap decodeBitmap(String path) {
        // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4; for example, a 1000x1000
        // image takes about 2 MB instead of 4 MB.
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        op.inJustDecodeBounds = false;
        return NBSBitmapFactoryInstrumentation.decodeFile(path, op);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Editor reply: with no data, only the cleanup runs.
        if (requestCode == SHOW_MODE_ALL) {
            if (resultCode == Activity.RESULT_OK) {
                //得到新的图片
                if (data == null) {
                    copyImagesInBackground();
                    return;
                }

                String path = data.getStringExtra("save_file_path");

                // Edited image: the saved file is shown in the holder. A missing or absent path
                // returns early and skips the cleanup below.
                if (data.getBooleanExtra("image_is_edit", false)) {
                    if (StringUtils.isEmpty(path) || !new File(path).exists()) {
                        return;
                    }
                    Bitmap mBitmap = decodeBitmap(path);
                    if (mBitmap != null && cameraView != null) {
                        cameraView.setBitmap(mBitmap);
                        cameraView.setIvHolderVisible(View.VISIBLE);
                    }
                } else {
                    // Not edited: the first recorded editor source is shown again, decoded before
                    // the cleanup deletes it.
                    if (imagePaths != null && !imagePaths.isEmpty()) {
                        Bitmap mBitmap = decodeBitmap(imagePaths.get(0));
                        if (mBitmap != null && cameraView != null) {
                            cameraView.setBitmap(mBitmap);
                        }
                    }
                }
            }
            //删除多余缓存
            copyImagesInBackground();
        } else if (requestCode == REQUEST_SETTINGS) {
            //从设置界面返回
            doOnCreate();
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // On a cancelled crop nothing happens and the camera screen stays open.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                //返回图片地址
                List<Uri> images = new ArrayList<>();
                images.add(result.getUri());
                finishWithResult(MODE_PHOTO, images, null);
            }
        } else if (requestCode == REQUEST_VIDEO_OCR) {
            if (resultCode == RESULT_OK) {//ocr识别成功，直接将数据返回
                if (data != null) {
                    // On OCR success the OCR screen's intent becomes this activity's result. With
                    // null data, the screen finishes with whatever result was set earlier, which
                    // is RESULT_CANCELED by default.
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(JCameraActivity.class.getName());
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        //全屏显示且不显示虚拟导航条
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_jcamera);
        // When real-name auth is required, the permission request waits for the user to agree;
        // cancelling finishes the screen with no result set.
        if (AppConfig.needRealNameAuth) {//需要进行实名认证
            RealNameChecker.check(this, "根据国家相关法律法规，需【实名认证】才能上传图片/视频"
                    , new RealNameChecker.ConfirmCallback() {
                        @Override
                        public void onAgree() {
                            requestCameraPermission();
                        }
                    }, new RealNameChecker.CancelCallback() {
                        @Override
                        public void onCancel() {
                            JCameraActivity.this.finish();
                        }
                    });
        } else {
            requestCameraPermission();
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Stops any running transcode when the screen is destroyed.
        if (imageEditor != null) {
            imageEditor.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // cameraView stays null until the permission is granted, hence the null checks here and in
        // onResume.
        if (cameraView != null) {
            cameraView.onPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(JCameraActivity.class.getName());
        super.onResume();
        if (cameraView != null) {
            // While editing, the preview stays paused and the holder image stays visible;
            // otherwise the preview restarts, the holder hides and the switch button returns.
            if (cameraView.isEditing()) {//正在编辑状态
                cameraView.setIvHolderVisible(View.VISIBLE);
            } else {
                cameraView.onResume();
                cameraView.setIvHolderVisible(View.GONE);
                cameraView.showSwitchButton();
            }
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(JCameraActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(JCameraActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(JCameraActivity.class.getName());
        super.onStop();

    }

    /**
     * 旋转图片
     *
     * @param bitmap   原图
     * @param vertical
     * @param rotation
     * @return 旋转后的图片
     */
    private Bitmap rotateBitmap(Bitmap bitmap, boolean vertical, int rotation) {
        // Only landscape frames are transformed, rotated about their centre by 360 minus rotation;
        // for example, rotation 90 gives a 270-degree turn. Portrait frames are returned as they
        // are.
        if (!vertical) {
            Matrix matrix = new Matrix();
            int w = bitmap.getHeight();
            int h = bitmap.getWidth();
            matrix.postScale(w, h);
            matrix.setRotate(360 - rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }


    /**
     * Shows the rotated frame in the holder at once, while the unrotated original is saved, and
     * its orientation goes to the OCR screen. A failed save leaves the frame shown and starts
     * nothing.
     */
    void handleCapture(Bitmap bitmap, boolean vertical, int rotation) {
        final String path = cameraConfig.getImageHome() + generateJpgName();
        final Uri uri = Uri.fromFile(new File(path));
        if (cameraView != null) {
            cameraView.setBitmap(rotateBitmap(bitmap, vertical, rotation), ImageView.ScaleType.FIT_XY);
            cameraView.setIvHolderVisible(View.VISIBLE);
        }

        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return ActivityUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, cameraConfig.getCaptureQuality());
            }
        }).observe(this, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean value) {
                if (value) {
                    startOcrActivity(uri, vertical, rotation);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Sends the saved file URI with its orientation and rotation; the reply arrives under
     * REQUEST_VIDEO_OCR, and the zero transitions suppress animation.
     */
    private void startOcrActivity(Uri uri, boolean vertical, int rotation) {
        Intent intent = new Intent(JCameraActivity.this, OcrResultActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("isVertical", vertical);
        intent.putExtra("angle", rotation);
        startActivityForResult(intent, REQUEST_VIDEO_OCR);
        overridePendingTransition(0, 0);
    }


    /**
     * 描述：视频压缩
     */
    void processVideo(final int optMode, final Uri imageUri, final String path) {
        if (cameraView != null) {
            cameraView.stopVideo();
        }
        // Here the recorder's output is treated as a file path; the uncompressed route in
        // CameraListener uses Uri.parse instead.
        Uri originVideoUri = Uri.fromFile(new File(path));
        final File outputFile = new File(cameraConfig.getVideoHome() + generateVideoName());
        VideoUtils videoUtils = null;
        videoUtils.loadVideoOptions(JCameraActivity.this, originVideoUri).observe(JCameraActivity.this, new Observer<VideoOptions>() {
            @Override
            public void onChanged(@Nullable VideoOptions videoOptions) {
                transcodeVideo(optMode, imageUri, originVideoUri, outputFile, videoOptions);
            }
        });
    }

    /**
     * Cancels any earlier transcode, then encodes to the loaded options' size and bitrate. Every
     * callback posts through the weak handler, and whichever path ends the run calls
     * finishWithVideoResult.
     */
    private void transcodeVideo(final int optMode, final Uri imageUri, final Uri originVideoUri, final File outputFile, VideoOptions options) {
        if (imageEditor != null) {
            imageEditor.cancel();
        }
        final Uri videoUri = originVideoUri;
        imageEditor = new VideoTranscoder(originVideoUri, outputFile.getPath(), this)
                .setSize(options.size.getWidth(), options.size.getHeight())
                .setBitrate(options.bitrate)
                .setListener(new VideoTranscoder.TranscodeListener() {
                    @Override
                    public void onStart(long approxSizeBytes) {
                    }

                    @Override
                    public void onComplete() {
                        getWeakHandler().post(() -> {
                            loadingView.setVisibility(View.GONE);
                            // If completion is reported but no output file exists, the original
                            // recording is returned instead.
                            if (outputFile.exists()) {
                                final Uri uri2 = Uri.fromFile(outputFile);
                                finishWithVideoResult(optMode, imageUri, uri2);
                            } else {
                                finishWithVideoResult(optMode, imageUri, videoUri);
                            }
                        });
                    }

                    @Override
                    public void onProgress(double progress) {
                        JCameraActivity.this.getWeakHandler().post(() -> {
                            if (resultReady) {
                                // The first progress event pauses the preview and shows the
                                // loading view; later events do nothing.
                                cameraView.onPause();
                                loadingView.setVisibility(View.VISIBLE);
                                resultReady = false;
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        JCameraActivity.this.getWeakHandler().post(() -> {
                            loadingView.setVisibility(View.GONE);
                            // On failure the uncompressed original is returned, so the caller
                            // still receives a video.
                            finishWithVideoResult(optMode, imageUri, videoUri);
                        });
                    }

                    @Override
                    public void onCanceled() {
                    }
                });
        // Must be reset before start so the first progress callback of this run shows the loading
        // view.
        resultReady = true;
        imageEditor.start();
    }


    /**
     * A video result holds exactly one image URI, the cover, plus the video URI; no OCR text is
     * set.
     */
    void finishWithVideoResult(int optMode, Uri imageUri, Uri processedVideoUri) {
        JCameraResult cameraResult = new JCameraResult();
        List<Uri> urlList = new ArrayList<>();
        urlList.add(imageUri);
        cameraResult.setImageUris(urlList);
        cameraResult.setOptMode(optMode);
        cameraResult.setVideoUri(processedVideoUri);

        Intent intent = new Intent();
        intent.putExtra("data", cameraResult);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Photo results go through the OCR variant with an empty OCR string.
     */
    void finishWithResult(int optMode, List<Uri> imageUris, Uri videoUri) {
        finishWithOcrResult(optMode, imageUris, videoUri, "");
    }

    /**
     * Packs the result under the "data" extra with RESULT_OK and closes the screen.
     */
    private void finishWithOcrResult(int optMode, List<Uri> imageUris, Uri videoUri, String ocrResult) {
        JCameraResult cameraResult = new JCameraResult();
        cameraResult.setImageUris(imageUris);
        cameraResult.setOptMode(optMode);
        cameraResult.setVideoUri(videoUri);
        cameraResult.setOcrResult(ocrResult);

        Intent intent = new Intent();
        intent.putExtra("data", cameraResult);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The positive button opens app settings, whose return reruns doOnCreate; the negative button
     * acts like Back. Nothing is shown for a null or finishing activity.
     */
    void showPermissionDialog(final Activity activity, String title, String msg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setTitleText(title);
        dialog.setMessageText(msg);
        dialog.setPositiveButton(R.string.camera_no_pression_open_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(activity);
            }
        }).setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        dialog.show();
    }

    private void openAppSettings(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Intent localIntent = new Intent();
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The settings intent targets this app's package taken from AppContext, and the result
        // returns under REQUEST_SETTINGS.
        localIntent.setData(Uri.fromParts("package", AppContext.getInstance().getContext().getPackageName(), null));
        startActivityForResult(localIntent, REQUEST_SETTINGS);
    }


    /**
     * A null activity is ignored. The config is parcelled under "JCameraConfig", the key
     * readIntentConfig reads; a null config is replaced by defaults there.
     */
    public static void start(Activity activity, JCameraConfig config, int requestCode) {
        if (activity == null) {
            return;
        }

        if (ExamLiveManager.liveState.isRunning()) {
            ExamLiveManager.liveState.setRunning(true);
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("JCameraConfig", config);
        Intent intent = new Intent(activity, JCameraActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fragment variant: the reply goes to the fragment's onActivityResult, not to its host
     * activity's.
     */
    public static void startFromFragment(Fragment fragment, JCameraConfig config, int requestCode) {
        if (fragment == null) {
            return;
        }
        if (ExamLiveManager.liveState.isRunning()) {
            ExamLiveManager.liveState.setRunning(true);
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("JCameraConfig", config);
        Intent intent = new Intent(fragment.getContext(), JCameraActivity.class);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requestCode);
    }
}
