/*
 * Receives the camera view's capture events and turns each one into an outcome for the owning
 * JCameraActivity. For photo, quick-capture and video events, the frame is written as a JPEG under
 * the config's image home on a background task. When that task completes, the callback registered
 * through observe either finishes with a result, hands the file to the cropper, or cancels. The
 * edit path writes the bitmap on a plain thread guarded by the activity's saveLock, then opens the
 * image editor through the activity's handler. Shared state (config, temp path list, lock and name
 * generators) lives on the activity.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.android.common.utils.CommonUtils;
import com.elnoren.camera.listener.JCameraListener;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.mobile.R;
import com.theartofdev.edmodo.cropper.CropImage;

import common.core.modules.image.crop.ImageCropper;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import app.base.util.ActivityUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraListener implements JCameraListener {
    /**
     * Owner of the config, lock, path list and finish methods that every callback here uses.
     */
    private JCameraActivity activity;

    public CameraListener(JCameraActivity activity) {
        this.activity = activity;
    }

    /**
     * Single-shot photo: save, then return a one-element photo list; any save failure ends as
     * cancelled.
     */
    @Override
    public void captureSuccess(Bitmap bitmap) {
        if (bitmap == null) {
            activity.finish();
            activity.finishWithCancel();
            return;
        }

        // The name is a yyyyMMddHHmmssSSS timestamp plus ".jpg", appended directly because the
        // image home ends with a separator.
        final String path = activity.cameraConfig.getImageHome() + activity.generateJpgName();
        final Uri uri = Uri.fromFile(new File(path));
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return ActivityUtils.saveBitmap(bitmap, path,
                        Bitmap.CompressFormat.JPEG, activity.cameraConfig.getCaptureQuality());
            }
        }).observe(activity, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean value) {
                // saveBitmap's boolean picks the outcome: true returns the saved file's URI as the
                // only image, false cancels.
                if (value) {
                    List<Uri> images = new ArrayList<>();
                    images.add(uri);
                    activity.finishWithResult(JCameraActivity.MODE_PHOTO, images, null);
                } else {
                    activity.finishWithCancel();
                }
            }

            @Override
            public void onError(Throwable e) {
                activity.finishWithCancel();
            }
        });
    }

    /**
     * Saves the frame as an editor source and opens the image editor on it.
     */
    @Override
    public void editImage(Bitmap bitmap) {
        // A rapid repeat tap is dropped before any work starts.
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (bitmap != null) {
            // saveLock has one permit, so a tap while an earlier edit save is still running is
            // ignored, not queued; the permit is released only after the editor has been started.
            if (!activity.saveLock.tryAcquire()) {
                return;
            }
            // Editor sources go in an "edit" subfolder with an "img_" timestamp name and no
            // extension, apart from the JPEG outputs.
            final String path = activity.cameraConfig.getImageHome() + "edit" + File.separator + activity.generateImageName();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.saveBitmapToFile(bitmap, path);
                    // After the write, the editor launch and list update are posted back through
                    // the activity's handler.
                    activity.getWeakHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            String outPath = activity.cameraConfig.getImageHome() + activity.generateJpgName();
                            // The editor reads path and writes outPath; its reply comes back to
                            // onActivityResult under request code SHOW_MODE_ALL.
                            EditImageActivity.start(activity, 0, path, outPath, JCameraActivity.SHOW_MODE_ALL);
                            // Recording the source path lets copyImagesInBackground delete these
                            // temporary files later.
                            activity.imagePaths.add(path);
                            activity.saveLock.release();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Only the audio permission is tested. When it is missing, audio and camera are requested
     * asynchronously and false is returned at once, so this call never reports a grant. A denial
     * shows the settings dialog.
     */
    @Override
    public boolean hasAudioPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            RxPermissions request = new RxPermissions(activity);
            request.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (!granted) {
                        activity.showPermissionDialog(activity, activity.getResources().getString(R.string.camera_no_pression_title)
                                , activity.getResources().getString(R.string.public_permission_record_audio));
                    }
                }
            });
            return false;
        }
        return true;
    }

    //OCR识别拍照
    @Override
    public void onCaptureOcr(Bitmap bitmap, boolean vertical, int rotation) {
        // OCR frames are not saved here; the activity displays, saves and forwards them itself.
        activity.handleCapture(bitmap, vertical, rotation);
    }

    /**
     * Quick capture saves the frame and always sends it to the cropper; the crop reply arrives
     * under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    @Override
    public void onQuickCapture(Bitmap bitmap) {
        final String path = activity.cameraConfig.getImageHome() + activity.generateJpgName();
        final Uri uri = Uri.fromFile(new File(path));
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return ActivityUtils.saveBitmap(bitmap, path,
                        Bitmap.CompressFormat.JPEG, activity.cameraConfig.getCaptureQuality());
            }
        }).observe(activity, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean value) {
                if (value) {
                    //裁剪
                    if (activity.cameraConfig.getCutImageConfig().aspectY == activity.cameraConfig.getCutImageConfig().aspectX) {
                        ImageCropper.startCropWithMaxSize(activity, uri.toString()
                                , activity.cameraConfig.getCutImageConfig().aspectX
                                , activity.cameraConfig.getCutImageConfig().aspectY
                                , activity.cameraConfig.getCutImageConfig().maxPx
                                , activity.cameraConfig.getCutImageConfig().maxPx
                                , activity.cameraConfig.getCutImageConfig().fitScreenWidth, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                    } else {
                        ImageCropper.startCrop(activity, uri.toString()
                                , activity.cameraConfig.getCutImageConfig().aspectX
                                , activity.cameraConfig.getCutImageConfig().aspectY
                                , activity.cameraConfig.getCutImageConfig().fitScreenWidth, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                    }
                } else {
                    activity.finishWithCancel();
                }
            }

            @Override
            public void onError(Throwable e) {
                activity.finishWithCancel();
            }
        });
    }

    @Override
    public void quit() {
        activity.finish();
    }

    /**
     * The bitmap is the video's cover frame, saved at fixed quality 100 instead of the configured
     * capture quality.
     */
    @Override
    public void recordSuccess(final String videoPath, final Bitmap bitmap) {
        final String path = activity.cameraConfig.getImageHome() + activity.generateJpgName();
        final Uri uri = Uri.fromFile(new File(path));
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return ActivityUtils.saveBitmap(bitmap, path,
                        Bitmap.CompressFormat.JPEG, 100);
            }
        }).observe(activity, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean value) {
                // The save outcome is not consulted, so the video goes on either way. It goes to
                // compression when the config asks for it; otherwise the recorder's path is parsed
                // as a URI and returned directly.
                if (activity.cameraConfig.isVideoNeedCompress()) {
                    activity.processVideo(JCameraActivity.MODE_VIDEO, uri, videoPath);
                } else {
                    Uri videoUri = Uri.parse(videoPath);
                    activity.finishWithVideoResult(JCameraActivity.MODE_VIDEO, uri, videoUri);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed cover save takes the same completion branch.
                onComplete(false);
            }
        });
    }

    @Override
    public void captureSuccess(List<Uri> imagePaths) {
        // Multi-shot result: a non-empty list becomes the photo result, while null or empty closes
        // the screen without setting a result here.
        if (imagePaths != null && !imagePaths.isEmpty()) {
            activity.finishWithResult(JCameraActivity.MODE_PHOTO, imagePaths, null);
        } else {
            activity.finish();
        }
    }
}
