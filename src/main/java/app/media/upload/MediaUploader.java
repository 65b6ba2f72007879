package app.media.upload;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;

import com.elnoren.android.provider.columns.MediaColumns;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.note.bean.FileRelation;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.Result;

import app.base.image.ImageCache;
import app.base.util.ActivityUtils;
import app.base.util.StringUtils;
import app.file.AppDirectories;
import app.file.FileUtils;
import media.video.VideoOptions;
import media.video.VideoUtils;
import app.common.core.util.MediaQueries;
import app.viewmodel.ViewModels;
import app.core.feature.chat.TranscodeViewModel;
import app.core.feature.chat.event.ThumbnailSavedEvent;
import app.core.feature.clouddisk.CloudUploadTask;
import app.core.mobile.common.ThreadPools;
import app.core.feature.image.ImageSaver;
import app.core.feature.note.dao.FileRelationManager;
import app.core.base.ui.ConfirmDialog;
import common.json.JsonUtils;
import com.android.common.utils.CommonUtils;
import app.media.compress.video.VideoTranscoder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.android.file.FileDirectory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared through getInstance; the task maps, listener list and active transcoder are instance
 * state common to all uploads.
 */
public class MediaUploader {

    /**
     * onUploadStart fires only for tasks with an empty codec. onUploadSuccess and onUploadError are final, and
     * progress is -1 by the time they run.
     */
    public interface UploadListener {
        void onUploadStart(UploadTask task);

        void onUploadSuccess(UploadTask task, Attachment data);

        void onUploadError(UploadTask task, String errorMsg);

        void onUpdate(UploadTask task);
    }

    public static MediaUploader instance;

    public Context context;
    /**
     * Keyed by uri.toString(); uploadUri adds an entry and notifySuccess or notifyError removes
     * it, and while it is present a second uploadUri for that key returns at once.
     */
    public Map<String, UploadTask> tasksByUri = new HashMap<>();
    /**
     * Media-info cache filled by getTaskByPath; uploadUri drops the entry under the same string so
     * a later lookup rebuilds it.
     */
    public Map<String, UploadTask> tasksByPath = new HashMap<>();
    public Executor executor = ThreadPools.getExecutor();

    public MediaUploader(Context context) {
        this.context = context;
    }

    public List<UploadListener> listeners = new ArrayList<>();
    /**
     * Holds the latest transcoder; transcode cancels it before replacing it.
     */
    public VideoTranscoder transcoder;

    /**
     * 5242880 is 5 × 1024 × 1024 bytes of estimated size; the prompt appears only when not on WiFi
     * and on a mobile network, otherwise the upload starts directly with the given codec.
     */
    public void uploadWithNetworkCheck(Activity activity, Uri uri, String codec) {
        long fileLen = VideoUtils.estimateFileSize(activity, uri, 540);
        if (!CommonUtils.isWifi(context)
                && CommonUtils.isMobile(context)
                && fileLen > 5242880L) {
            new ConfirmDialog(activity)
                    .setMessage("正在使用非WiFi环境，上传将消耗流量，是否继续")
                    .setPositiveButton(R.string.record_upload, (dialog, which) -> MediaUploader.this.uploadUri(activity, uri, codec))
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .show();
        } else {
            uploadUri(activity, uri, codec);
        }
    }

    /**
     * Sums the estimates of all items so one prompt covers the whole batch; confirming dismisses
     * the dialog and uploads every item.
     */
    public void uploadAlbum(Activity activity, List<AlbumItem> list) {
        long fileLen = 0;
        for (AlbumItem item : list) {
            File file = new File(item.getMediaPath());
            long len = VideoUtils.estimateFileSize(activity, Uri.fromFile(file), 540);
            fileLen += len;
        }
        if (!CommonUtils.isWifi(context)
                && CommonUtils.isMobile(context)
                && fileLen > 5242880L) {
            new ConfirmDialog(activity)
                    .setMessage("正在使用非WiFi环境，上传将消耗流量，是否继续")
                    .setPositiveButton(R.string.record_upload, (dialog, which) -> {
                        dialog.dismiss();
                        MediaUploader.this.uploadAlbumItems(activity, list);
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .show();
        } else {
            uploadAlbumItems(activity, list);
        }
    }

    private void uploadAlbumItems(Activity activity, List<AlbumItem> list) {
        // An empty list uploads nothing. Each item is passed with a null codec, so each one gets
        // onUploadStart.
        if (CommonUtils.isEmpty(list)) {
            return;
        }
        for (AlbumItem item : list) {
            // A plain file path parses to a URI without the content scheme, so uploadUri takes its
            // file branch and reads uri.getPath().
            uploadUri(activity, Uri.parse(item.getMediaPath()), null);
        }
    }

    /**
     * Uses the largest unit whose whole part is nonzero plus one truncated decimal digit: 1536
     * gives 1.5KB since 512 × 10 / 1024 = 5, 3670016 gives 3.5MB, and anything under 1024 gives
     * plain bytes such as 512B.
     */
    public String formatSize(long length) {
        int K = 1024;
        int M = K * K;
        int G = M * K;

        long gSize = length / G;
        long mSize = length / M;
        long kSize = length / K;
        long bSize = length;

        if (kSize > 0) {
            if (gSize > 0) {
                return gSize + "." + ((length % G) * 10 / G) + "GB";
            } else if (mSize > 0) {
                return mSize + "." + ((length % M) * 10 / M) + "MB";
            } else {
                return kSize + "." + ((length % K) * 10 / K) + "KB";
            }
        } else {
            return bSize + "B";
        }
    }

    /**
     * Returns only tasks still in flight; finished or failed uploads yield null.
     */
    public UploadTask getTaskByUri(String uri) {
        return tasksByUri.get(uri);
    }

    /**
     * For an existing file, dimensions, thumbnail, duration and byte length are read on the first
     * lookup; later calls return the cached task without touching the file.
     */
    public UploadTask getTaskByPath(String path) {
        UploadTask task = tasksByPath.get(path);
        if (task == null) {
            task = new UploadTask();
            tasksByPath.put(path, task);
            File file = new File(path);
            if (!file.isFile()) {
                return null;
            }
            loadMediaInfo(path, task);
            task.setFileLength(file.length());
        }
        return task;
    }

    public void uploadUri(Context context, Uri uri, String codec) {
        String uriStr = uri.toString();
        UploadTask task = tasksByUri.get(uriStr);
        if (task != null) {
            return; // 在上传中
        }
        task = new UploadTask();
        task.setUri(uriStr);
        task.setCodec(codec);
        tasksByUri.put(uriStr, task);
        tasksByPath.remove(uriStr);

        // The stored path of a content URI is used only for its extension; the bytes are copied
        // through the resolver into a timestamp-named file in the temp cache directory, and a copy
        // exception is swallowed so the exists check decides between continuing and the parse
        // error.
        if (uriStr.startsWith("content://")) {
            MediaColumns mediaColumns = MediaQueries.queryMediaColumns(this.context, uri, MediaColumns.SIMPLE_PROJECTION);
            String originPath = mediaColumns.getData();
            String ext = null;
            if (originPath != null) {
                File file = new File(originPath);
                ext = FileUtils.getFileExtensionOf(file);
            }
            if (ext != null) {
                FileDirectory dirs = AppDirectories.externalCacheSubdirectory(this.context, "temp");
                File file2 = new File(dirs.getDirectory(), buildTimestampName(ext));
                try {
                    FileUtils.copyUriToFile(this.context, uri, file2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (file2.exists()) {
                    loadMediaInfo(file2.getAbsolutePath(), task);
                    saveCoverImage(task, task.getThumbnail());
                    transcodeVideo(task, file2);
                } else {
                    notifyError(task, "解析视频文件失败!");
                }
            } else {
                notifyError(task, "解析视频文件失败!");
            }
        } else {
            // Other URIs are read straight from their path; a missing file, or any exception while
            // reading info or starting the transcode, falls through to the parse error, while
            // success returns early.
            File file = new File(uri.getPath());
            if (file.isFile()) {
                try {
                    loadMediaInfo(file.getPath(), task);
                    saveCoverImage(task, task.getThumbnail());
                    String fileName = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1, uri.getPath().length());
                    String type = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                    transcodeVideo(task, file);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            notifyError(task, "解析视频文件失败!");
        }
    }

    /**
     * Reads from the given file rather than the original URI, so after transcoding the task
     * describes the output. Duration is divided by 1000 and rounded up, so 1500 becomes 2 and 1000
     * stays 1.
     */
    private void loadMediaInfo(String sourcePath, UploadTask task) {
        Uri sourceUri = Uri.fromFile(new File(sourcePath));

        Size size = VideoUtils.getVideoSize(context, sourceUri);
        task.setWidth(size.getWidth());
        task.setHeight(size.getHeight());

        Bitmap bitmap = VideoUtils.getThumbnail(context, sourceUri);
        task.setThumbnail(bitmap);

        long time = VideoUtils.getDuration(context, sourceUri);
        time = (long) Math.ceil(time / 1000D);
        task.setDuration(time);
    }

    /**
     * Only the first path from the save callback is used, both as the task's cover URL and as the
     * source of the local thumbnail file, and the bitmap given to the saver is recycled there. A
     * save error leaves coverUrl unset, and it goes into the attachment as it is.
     */
    private void saveCoverImage(UploadTask task, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        final Bitmap cloned = Bitmap.createBitmap(bitmap);
        ImageSaver.save(context, cloned, new ImageSaver.SaveCallback() {
            @Override
            public void onSuccess(List<String> list) {
                for (String path : list) {
                    task.setCoverUrl(path);
                    String imgPath = ImageCache.getPath(path);
                    File file = new File(imgPath);
                    MediaUploader.this.saveThumbnail(file, path);
                    cloned.recycle();
                    break;
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Skips work when the context counts as destroyed. The JPEG at quality 100 is written only if
     * no file exists yet at that path, but ThumbnailSavedEvent is posted whenever the load
     * succeeds, even when the write throws.
     */
    public void saveThumbnail(final File file, final String url) {
        if (ActivityUtils.isDestroyed(context)) {
            return;
        }
        Glide.with(context.getApplicationContext()).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                super.onLoadCleared(placeholder);
            }

            @Override
            public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (!file.isFile()) {
                    try {
                        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                        resource.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                EventBus.getDefault().post(new ThumbnailSavedEvent());
            }
        });
    }

    /**
     * onUploadStart fires before options are loaded; the output goes in the video_transcoding
     * subdirectory, named from the current date with an mp4 extension, and transcode runs each
     * time the options LiveData delivers a value.
     */
    private void transcodeVideo(UploadTask task, File file) {
        if (TextUtils.isEmpty(task.getCodec())) {
            notifyStart(task);
        }
        Uri sourceUri = Uri.fromFile(file);
        File directory = ViewModels.get(TranscodeViewModel.class).subdirectory("video_transcoding").getDirectory();
        File output = new File(directory, FileUtils.formatCurrentDate("mp4"));
        VideoUtils.loadVideoOptions(context, sourceUri).observeForever(new Observer<VideoOptions>() {
            @Override
            public void onChanged(@Nullable VideoOptions info) {
                transcode(task, file, output, info);
            }
        });
    }

    private void transcode(UploadTask task, File file, File output, VideoOptions info) {
        // Any transcoder still held is cancelled before this one replaces it, so the field tracks
        // only the most recent transcode.
        if (transcoder != null) {
            transcoder.cancel();
        }
        Uri sourceUri = Uri.fromFile(file);
        transcoder = new VideoTranscoder(sourceUri, output.getPath(), context)
                .setSize(info.size.getWidth(), info.size.getHeight())
                .setBitrate(info.bitrate)
                .setListener(new VideoTranscoder.TranscodeListener() {
                    @Override
                    public void onProgress(double progress) {

                    }

                    @Override
                    public void onSuccess() {
                        // Posted to the main thread before touching the task, map or listeners.
                        // Media info is reread from the output so width, height and duration
                        // describe the uploaded file, and the task is put back under its URI
                        // before the upload starts.
                        mainHandler.post(() -> {
                            try {
                                loadMediaInfo(output.getPath(), task);
                                String outputFileName = output.getPath().substring(output.getPath().lastIndexOf("/") + 1);
                                String extension = outputFileName.substring(outputFileName.lastIndexOf(".") + 1);
                                tasksByUri.put(task.getUri(), task);
                                uploadFile(task, output, output.length(), output.getName(), extension);
                            } catch (Exception e) {
                                e.printStackTrace();
                                notifyError(task, "压缩失败!");
                            }
                        });
                    }

                    @Override
                    public void onDuration(long duration) {

                    }

                    @Override
                    public void onError(Exception exception) {
                        // A transcoding error is not fatal: the original file is uploaded instead
                        // with its own name and extension, and only an exception while starting
                        // that upload reports an error.
                        mainHandler.post(() -> {
                            try {
                                String filename = file.getPath().substring(file.getPath().lastIndexOf("/") + 1);
                                String extension = filename.substring(filename.lastIndexOf(".") + 1);
                                uploadFile(task, file, file.length(), file.getName(), extension);
                            } catch (Exception e) {
                                notifyError(task, "压缩失败!");
                            }
                        });
                    }

                    @Override
                    public void onCanceled() {
                        // Cancellation reports a compression error, which also frees the URI key.
                        mainHandler.post(() -> notifyError(task, "压缩失败!"));
                    }
                });
        transcoder.start();

    }

    /**
     * created is taken before the upload starts and becomes the attachment's createTime. Success
     * needs a JSON reply whose result is true and whose data parses to a CloudDiskFile1 with a
     * non-blank objectId; every other reply ends in an error.
     */
    private void uploadFile(UploadTask task, File file, long fileSize, String fileTitle, String type) {
        task.setFileLength(fileSize);
        task.setDuration(task.getDuration());
        long created = System.currentTimeMillis();
        CloudUploadTask uploadTask = new CloudUploadTask(file, context, 1);
        uploadTask.setCallback(new CloudUploadTask.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int cur, int last) {
                // cur becomes the task's progress; last is not used.
                task.setProgress(cur);
                notifyUpdate(task);
            }

            @Override
            public void onResult(Result result) {
                String jsonStr = result.getRawData();
                if (TextUtils.isEmpty(jsonStr)) {
                    notifyError(task, "解析数据异常!");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // A missing result key reads as false and takes the failed-upload branch.
                    boolean response = jsonObject.optBoolean("result");
                    if (response) {
                        String dataStr = jsonObject.optString("data");
                        CloudDiskFile1 cloudDiskFile = JsonUtils.fromJson(dataStr, CloudDiskFile1.class);
                        String objId = "";
                        String resId = "";
                        if (cloudDiskFile != null && !TextUtils.isEmpty(cloudDiskFile.getObjectId())) {
                            objId = cloudDiskFile.getObjectId();
                            resId = cloudDiskFile.getResid();
                        }
                        // A reply with result true but no objectId in data is still reported as a
                        // failed upload.
                        if (StringUtils.isBlank(objId)) {
                            notifyError(task, "上传失败!");
                        } else {
                            AttVideo attach = new AttVideo();
                            attach.setResid(resId);
                            attach.setCreateTime(created);
                            //此处为附件在盘id
                            attach.setObjectId2(objId);
                            //此处为附件大小
                            attach.setFileLength(fileSize);
                            //此处为附件时长
                            attach.setVideoLength(task.getDuration());
                            attach.setUrl("");
                            //此处填""
                            attach.setObjectId("");
                            attach.setFileTitle(fileTitle);
                            attach.setType(type);
                            attach.setVideoWidth(task.getWidth());
                            attach.setVideoHeight(task.getHeight());
                            attach.setCoverUrl(task.getCoverUrl());
                            Attachment data = new Attachment();
                            data.setAttachmentType(29);
                            data.setAtt_video(attach);
                            // The relation is stored before listeners hear of success, linking the
                            // uploaded local path with the cloud object id.
                            saveVideoRelation(attach, file.getPath());
                            notifySuccess(task, data);
                        }
                    } else {
                        notifyError(task, "上传失败!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyError(task, "解析数据异常!");
                }
            }
        });
        uploadTask.executeOnExecutor(executor);
    }

    /**
     * Looks up an existing record by object id, then crc, then URL, and updates the first match;
     * with none, a new record is inserted. crc here comes from the attachment's objectId and
     * objectid from its objectId2.
     */
    private void saveVideoRelation(AttVideo attach, String localPath) {
        FileRelation fileR = new FileRelation();
        fileR.setLocalPath(localPath);
        fileR.setUrl(attach.getUrl());
        fileR.setCrc(attach.getObjectId());
        fileR.setObjectid(attach.getObjectId2());

        FileRelationManager manager = FileRelationManager.getInstance(context);
        if (!StringUtils.isEmpty(fileR.getObjectid()) && manager.findByObjectId(fileR.getObjectid()) != null) {
            manager.updateByObjectId(fileR);
        } else if (!StringUtils.isEmpty(fileR.getCrc()) && manager.findByCrc(fileR.getCrc()) != null) {
            manager.updateByCrc(fileR);
        } else if (!StringUtils.isEmpty(fileR.getUrl()) && manager.findByUrl(fileR.getUrl()) != null) {
            manager.updateByUrl(fileR);
        } else {
            manager.insert(fileR);
        }
    }

    public void removeListener(UploadListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Adds each listener once, then drops any already destroyed, which can include the one just
     * added.
     */
    public void addListener(UploadListener listener) {
        if (listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        removeDestroyedListeners();
    }

    public void removeDestroyedListeners() {
        // Walks backwards so removing an entry does not shift the ones still to be visited.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            UploadListener listener = listeners.get(i);
            removeListenerIfDestroyed(listener);
        }
    }

    /**
     * A View is judged by its context and a Context by itself; listeners of other types leave only
     * through removeListener.
     */
    private void removeListenerIfDestroyed(UploadListener listener) {
        if (listener == null) {
            return;
        }
        if (listener instanceof View) {
            View view = (View) listener;
            Context context = view.getContext();
            if (ActivityUtils.isDestroyed(context)) {
                listeners.remove(listener);
            }
        } else if (listener instanceof Context) {
            if (ActivityUtils.isDestroyed((Context) listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Transcoder callbacks are posted here so their task, map and listener work runs on the main
     * thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sets progress to 0, then calls listeners newest first after pruning destroyed ones.
     */
    private void notifyStart(UploadTask task) {
        removeDestroyedListeners();
        task.setProgress(0);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onUploadStart(task);
        }
    }

    /**
     * Progress returns to -1 and the URI key is freed before listeners run, so a listener may
     * start the same URI again.
     */
    private void notifySuccess(UploadTask task, Attachment data) {
        removeDestroyedListeners();
        task.setProgress(-1);
        tasksByUri.remove(task.getUri());
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onUploadSuccess(task, data);
        }
    }

    private void notifyUpdate(UploadTask task) {
        removeDestroyedListeners();
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onUpdate(task);
        }
    }

    /**
     * Same order as notifySuccess: reset progress, free the URI key, then call listeners newest
     * first.
     */
    private void notifyError(UploadTask task, String errorMsg) {
        removeDestroyedListeners();
        task.setProgress(-1);
        tasksByUri.remove(task.getUri());
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onUploadError(task, errorMsg);
        }
    }

    /**
     * Stores the application context, so an Activity passed here is not retained and only the
     * first caller's context is used.
     */
    public static MediaUploader getInstance(Context context) {
        if (instance == null) {
            instance = new MediaUploader(context.getApplicationContext());
        }
        return instance;
    }

    public static class UploadTask {

        public String uri;
        /**
         * -1 marks a task not running, both initially and after success or error; it is 0 at
         * start, then the value reported by the upload.
         */
        public long progress = -1;
        public String codec;
        public long fileLength;
        public int width;
        public int height;
        public String coverUrl;
        public Bitmap thumbnail;
        public long duration;
        public String type;

        public void setUri(String uri) {
            this.uri = uri;
        }

        public void setFileLength(long fileLength) {
            this.fileLength = fileLength;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUri() {
            return uri;
        }

        public String getCodec() {
            return codec;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public long getDuration() {
            return duration;
        }

        public String getType() {
            return type;
        }

        public int getWidth() {
            return width;
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }

        public long getProgress() {
            return progress;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public int getHeight() {
            return height;
        }

        public void setThumbnail(Bitmap bitmap) {
            this.thumbnail = bitmap;
        }

        public void setCodec(String codec) {
            this.codec = codec;
        }

        public long getFileLength() {
            return fileLength;
        }

        public void setProgress(long progress) {
            this.progress = progress;
        }

        public void setWidth(int width) {
            this.width = width;
        }


        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * Names the file by local time down to milliseconds, seventeen digits, then a dot and ext; two
     * calls in the same millisecond produce the same name.
     */
    @NonNull
    public static String buildTimestampName(@NonNull String ext) {
        return String.format("%s.%s", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()), ext);
    }

}
