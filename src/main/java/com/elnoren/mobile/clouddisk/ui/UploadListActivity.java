/*
 * Uploads a batch of local files, picked images or album items to the cloud disk one at a time,
 * showing progress and speed in a list and returning the resulting cloud file records to the
 * caller. onCreate turns the intent extras into a list of UploadFile entries, checkFlowAndUpload
 * may ask before using mobile data, and startNextUpload picks the first pending entry, transcoding
 * album videos first. Each file is checked against the server with a value read from its stream;
 * dispatchUpload then either sends the bytes as a multipart request or, when the server already
 * holds the content, only registers it. Most outcomes end in onFileProcessed, which copies the
 * state to entries with the same URI, stops the one-second refresh tick, and either finishes with
 * a result or starts the next file. The fields currentFile, call, uploadAttempts and the byte
 * counters describe only the single file in flight.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.UploadFile;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudUploadResponse;
import com.elnoren.mobile.clouddisk.bean.FileCrcResponse;
import com.elnoren.mobile.clouddisk.bean.MoocFileCrcResponse;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.file.FileUtils;
import app.common.core.util.MediaQueries;
import app.core.common.storage.StorageManager;
import media.video.VideoOptions;
import media.video.VideoUtils;
import common.json.JsonUtils;
import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import app.core.base.net.converter.ResponseConverter;
import app.common.util.ToastUtils;
import app.core.base.ui.BaseActivity;
import app.base.util.StringUtils;
import cloud.belrafen.CloudDiskStorage;
import cloud.belrafen.CloudExpTypes;
import cloud.belrafen.FileSizeFormatter;
import cloud.belrafen.StreamReader;
import cloud.belrafen.UploadFileAdapter;
import cloud.welreria.CloudApi;
import cloud.welreria.MirrorInterceptor;
import cloud.belrafen.upload.ProgressListener;
import cloud.belrafen.upload.ProgressRequestBody;
import cloud.belrafen.upload.RequestParamUtil;
import app.core.mobile.mirror.MirrorUrlHelper;
import com.daasuu.mp4compose.composer.Mp4Composer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class UploadListActivity extends BaseActivity {
    /**
     * Values of the "mode" extra. MODE_IMAGES, MODE_SHARE and MODE_ALBUM are the record modes
     * tested by isRecordMode. MODE_FOLDER adds shareId to the upload form. MODE_FILES is the
     * default and uploads into folderId. Only MODE_ALBUM carries media types, so only it can
     * transcode videos.
     */
    public static final int MODE_ALBUM = 4;
    public static final int MODE_FILES = 0;
    public static final int MODE_FOLDER = 3;
    public static final int MODE_IMAGES = 1;
    public static final int MODE_SHARE = 2;
    /**
     * Multipart request currently in flight, or null. The result handlers check its cancelled flag
     * to drop late results, and both cancelUpload and uploadWithFid cancel it.
     */
    public Call<String> call;
    public UploadFileAdapter adapter;
    public String folderId;
    public int mode;
    public RecyclerView recyclerView;
    public ArrayList<AlbumItem> selectedAlbumItems;
    public ArrayList<AlbumItem> selectedImages;
    public String shareId;
    public CToolbar toolbar;
    public Mp4Composer transcoder;
    public NBSTraceUnit traceUnit;
    /**
     * Bytes sent and total bytes for the file in flight. ProgressRequestBody feeds them through
     * updateProgress, startNextUpload resets them, and the adapter callback turns them into size
     * and percent text.
     */
    public long uploadedBytes;
    public long totalBytes;
    /**
     * Last computed speed, without the "/s" suffix. It stays null until the first progress report
     * arrives.
     */
    public String progressText;
    /**
     * Counts files that reached an upload method, including those the server already held, and
     * files settled without one (duplicates, failed checks and oversized files).
     * finishWithResult closes the screen once this equals the list size.
     */
    public int uploadAttempts = 0;
    /**
     * Sent as the "fid" form field and as a registration argument, but only in the unit-cloud
     * path.
     */
    public String fid;
    /**
     * All entries shown in the list, in upload order. Each entry's upload state is 0 while
     * pending, 1 after success, 2 after failure, and 3 when startFileUpload finds the file over
     * its size limit.
     */
    public List<UploadFile> uploadFiles = new ArrayList();
    /**
     * Replaced in onCreate by the "selectFile" extra, which may be null, so initViews checks it
     * before use.
     */
    public List<Uri> selectedUris = new ArrayList();
    /**
     * Entry whose upload is in progress. Handlers write the outcome state here rather than into
     * the file they were given, which lets a transcoded copy report to its original list row.
     */
    public UploadFile currentFile;
    /**
     * Parameters decoded from the "uploadParams" JSON extra and sent with the record-mode uploads.
     * It is an empty map when the extra is absent.
     */
    public Map<String, String> uploadParams;
    /**
     * Decoded from the "uploadConfig" JSON extra. When empty, the standard check and upload
     * endpoints are used. Otherwise its "uploadCrcUrl" and "uploadUrl" entries name the check
     * endpoint and, in record modes, the upload endpoint.
     */
    public Map<String, String> uploadConfig;
    /**
     * Routing for every request: its fid, mirror flag and config choose the base URL and the
     * interceptor. When the flag is 1, they are also copied into each result record.
     */
    public MirrorConfig mirrorConfig;
    /**
     * One-second tick that redraws the list and counts seconds for the speed. startNextUpload
     * starts it; onFileProcessed and cancelUpload remove it, so only one chain runs.
     */
    public Runnable pollTask = new RefreshTask();
    /**
     * Cloud records of handled files, in completion order. They are returned to the caller as the
     * "data" extra.
     */
    public ArrayList<CloudDiskFile1> cloudFiles = new ArrayList<>();
    /**
     * Image metadata objects, built only in MODE_IMAGES and returned as the "images" extra string.
     */
    public JSONArray imageArray = new JSONArray();
    /**
     * Ordinal of CloudFragment.CLOUD_TYPE, taken from the "yunPanType" extra. The unit-cloud value
     * sends every upload to uploadWithFid, whatever the mode.
     */
    public int cloudType = CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
    /**
     * Number of pollTask ticks since the current file started. updateProgress divides by it to get
     * the speed.
     */
    public int pollCount;
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View view) {
            // Only the left action is handled. It goes through onBackPressed, so an unfinished
            // batch asks for confirmation.
            if (view == UploadListActivity.this.toolbar.getLeftAction()) {
                UploadListActivity.this.onBackPressed();
            }
        }
    };
    public UploadFileAdapter.UploadItemCallback itemCallback = new UploadFileAdapter.UploadItemCallback() {
        @Override
        public String getSpeedText(UploadFile uploadFile) {
            // No progress has been reported yet for this file.
            if (UploadListActivity.this.progressText == null) {
                return "";
            }
            return UploadListActivity.this.progressText + "/s";
        }

        @Override
        public String getSizeText(UploadFile uploadFile) {
            // The counters belong to the file in flight, not to the uploadFile argument. Before
            // the first report, totalBytes already holds the length set in startNextUpload, so the
            // zero branch appears only for an empty file.
            if (UploadListActivity.this.totalBytes != 0) {
                return FileSizeFormatter.format(UploadListActivity.this.uploadedBytes) + "/" + FileSizeFormatter.format(UploadListActivity.this.totalBytes);
            }
            return "0/" + FileSizeFormatter.format(uploadFile.getFile().length());
        }

        @Override
        public int getProgress(UploadFile uploadFile) {
            // This guards the division. Otherwise the percent is truncated: 512 of 2048 bytes
            // gives 25.
            if (UploadListActivity.this.totalBytes == 0) {
                return 0;
            }
            return (int) (((UploadListActivity.this.uploadedBytes * 1.0d) / UploadListActivity.this.totalBytes) * 100.0d);
        }
    };
    public UploadFileAdapter.UploadItemActionListener itemActionListener = new UploadFileAdapter.UploadItemActionListener() {
        @Override
        public void onItemRemove(UploadFile uploadFile) {
            // Removing the file in flight cancels its request and tick, then moves on to the next
            // pending entry. Any other entry is simply dropped from the list.
            UploadListActivity.this.uploadFiles.remove(uploadFile);
            if (uploadFile == UploadListActivity.this.currentFile) {
                UploadListActivity.this.cancelUpload();
                UploadListActivity.this.startNextUpload();
            }
            UploadListActivity.this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRetry(UploadFile uploadFile) {
        }

        @Override
        public void onItemCancel(UploadFile uploadFile) {
        }
    };

    /**
     * Redraws the whole list once a second and reschedules itself, so it keeps running until its
     * callbacks are removed from the handler.
     */
    public class RefreshTask implements Runnable {
        public RefreshTask() {
        }

        @Override
        public void run() {
            if (UploadListActivity.this.adapter != null) {
                UploadListActivity.this.adapter.notifyDataSetChanged();
            }
            UploadListActivity.this.pollCount++;
            UploadListActivity.this.getWeakHandler().postDelayed(this, 1000L);
        }
    }

    /**
     * Starts the tick, then the first entry still in state 0. Entries already settled (1, 2 or 3)
     * are skipped, so a failed file is not retried here.
     */
    private void startNextUpload() {
        // Reset so the speed is measured from the start of this file.
        this.pollCount = 0;
        getWeakHandler().postDelayed(this.pollTask, 1000L);
        for (UploadFile uploadFile : this.uploadFiles) {
            if (uploadFile.getUpload() == 0) {
                this.currentFile = uploadFile;
                this.uploadedBytes = 0L;
                // Seeds the size text with the file length until progress reports arrive.
                this.totalBytes = (int) uploadFile.getFile().length();
                this.adapter.setCurrentFile(this.currentFile);
                // Only album mode looks at the media type. A video entry whose URI MediaQueries
                // recognises is transcoded first, and its upload starts from the transcoder
                // callback.
                if (this.mode != MODE_ALBUM) {
                    startFileUpload(this.currentFile);
                    return;
                } else if (uploadFile.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal() && MediaQueries.isVideo(uploadFile.getFile().getUri())) {
                    transcodeVideo(uploadFile);
                    return;
                } else {
                    startFileUpload(this.currentFile);
                    return;
                }
            }
        }
    }

    /**
     * Failed and oversized entries count as done; only state 0 counts as pending. An empty list
     * returns true.
     */
    private boolean allFilesUploaded() {
        for (UploadFile uploadFile : this.uploadFiles) {
            if (uploadFile.getUpload() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cancels the multipart call and stops the tick. The upload callbacks skip failure handling
     * for a cancelled call, because onFailure checks isCanceled.
     */
    private void cancelUpload() {
        if (this.call != null) {
            if (!this.call.isCanceled()) {
                this.call.cancel();
            }
            this.call = null;
        }
        if (this.pollTask != null) {
            getWeakHandler().removeCallbacks(this.pollTask);
        }
    }

    /**
     * Sums the entry lengths but reports 0 when the sum is at most 5242880 bytes (5 MiB). For
     * example, 3 MiB plus 2 MiB gives 5242880, reported as 0, while 3 MiB plus 3 MiB gives
     * 6291456, returned as is. An empty or null list gives 0.
     */
    private long calculateTotalSize() {
        long total = 0;
        if (this.uploadFiles != null && !this.uploadFiles.isEmpty()) {
            for (UploadFile uploadFile : this.uploadFiles) {
                total += uploadFile.getFile().length();
            }
            if (total <= 5242880) {
                return 0L;
            }
        }
        return total;
    }

    /**
     * Wraps each album path as a file-backed entry and keeps its media type, which startNextUpload
     * reads to decide on transcoding.
     */
    private void addAlbumItems() {
        for (AlbumItem albumItem : this.selectedAlbumItems) {
            UploadFile uploadFile = new UploadFile();
            uploadFile.setFile(DocumentFile.fromFile(new File(albumItem.getMediaPath())));
            uploadFile.setMediaType(albumItem.getMediaType());
            this.uploadFiles.add(uploadFile);
        }
    }

    /**
     * Same wrapping as addAlbumItems, but without a media type.
     */
    private void addImageItems() {
        for (AlbumItem albumItem : this.selectedImages) {
            UploadFile uploadFile = new UploadFile();
            uploadFile.setFile(DocumentFile.fromFile(new File(albumItem.getMediaPath())));
            this.uploadFiles.add(uploadFile);
        }
    }

    /**
     * Builds entries from the picked URIs and binds the adapter. onCreate appends image and album
     * entries afterwards.
     */
    private void initViews() {
        this.toolbar = (CToolbar) findViewById(R.id.title_bar);
        this.toolbar.setOnActionClickListener(this.toolbarListener);
        this.toolbar.getTitleView().setText(getResources().getString(R.string.upload_title));
        this.recyclerView = (RecyclerView) findViewById(R.id.lv_file);
        if (this.selectedUris != null && !this.selectedUris.isEmpty()) {
            for (Uri uri : this.selectedUris) {
                UploadFile uploadFile = new UploadFile();
                // Document-provider URIs are opened through the content resolver; any other URI is
                // treated as a plain file path.
                if (DocumentFile.isDocumentUri(this, uri)) {
                    uploadFile.setFile(DocumentFile.fromSingleUri(this, uri));
                } else {
                    uploadFile.setFile(DocumentFile.fromFile(new File(uri.getPath())));
                }
                uploadFile.setUpload(0);
                this.uploadFiles.add(uploadFile);
            }
        }
        this.adapter = new UploadFileAdapter(this, this.uploadFiles);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        this.adapter.setItemActionListener(this.itemActionListener);
        this.adapter.setItemCallback(this.itemCallback);
    }

    private boolean isNotUnitCloud() {
        return this.cloudType != CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    }

    /**
     * These three modes take the uploadWithParams or uploadWithCloudFile branch in dispatchUpload.
     */
    private boolean isRecordMode() {
        return this.mode == MODE_IMAGES || this.mode == MODE_SHARE || this.mode == MODE_ALBUM;
    }

    /**
     * Asks before abandoning the batch. Confirming cancels the call and tick and finishes without
     * setting a result; the negative button only closes the dialog.
     */
    private void showExitConfirm() {
        final CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.setMessage(getResources().getString(R.string.cancel_batch_upload));
        customerDialog.setPositiveButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UploadListActivity.this.cancelUpload();
                UploadListActivity.this.finish();
                customerDialog.dismiss();
            }
        });
        customerDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customerDialog.dismiss();
            }
        });
        customerDialog.show();
    }

    /**
     * On mobile data without Wi-Fi, a batch over 5 MiB waits for the user: the positive button
     * starts the uploads and the negative one closes the screen. Every other case starts at once.
     */
    private void checkFlowAndUpload() {
        if (!StringUtils.isWifi(this) && StringUtils.isMobile(this)) {
            if (calculateTotalSize() > 5242880) {
                new CustomerDialog(this).setMessage(String.format(getString(R.string.cloud_upload_consumption_flow), FileSizeFormatter.format(calculateTotalSize()))).setPositiveButtonRes(R.string.record_upload, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UploadListActivity.this.startNextUpload();
                    }
                }).setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UploadListActivity.this.finish();
                    }
                }).show();
                return;
            }
            startNextUpload();
            return;
        }
        startNextUpload();
    }

    /**
     * Every entry with the same URI as currentFile gets its state, so a file picked twice is sent
     * once. A still-pending twin adds one attempt, since it never reaches an upload method.
     * Example: for entries A, B, A2 where A2 repeats A's URI, settling A marks A2 as well and the
     * count goes from 1 to 2, so B is the next pending entry.
     */
    private void onFileProcessed() {
        for (UploadFile uploadFile : this.uploadFiles) {
            if (Objects.equals(this.currentFile.getFile().getUri(), uploadFile.getFile().getUri())) {
                if (uploadFile != this.currentFile && uploadFile.getUpload() == 0) {
                    this.uploadAttempts++;
                }
                uploadFile.setUpload(this.currentFile.getUpload());
            }
        }
        // The tick is stopped here before startNextUpload restarts it, which leaves a single
        // chain.
        getWeakHandler().removeCallbacks(this.pollTask);
        // Finishing is tried first. The next upload starts only while the attempt count is below
        // the expected count.
        if (!finishWithResult()) {
            startNextUpload();
        }
    }

    /**
     * Closes the screen once uploadAttempts reaches the expected count: the number of picked
     * images in MODE_IMAGES, the whole list otherwise. Returns whether it finished.
     */
    private boolean finishWithResult() {
        if (this.mode == MODE_IMAGES) {
            if (this.selectedImages != null && this.selectedImages.size() == this.uploadAttempts) {
                Intent intent = new Intent();
                // The field is a JSONArray, so the instrumented toString branch is taken. Either
                // way the caller receives the metadata as a JSON string under "images".
                intent.putExtra("images", !(this.imageArray instanceof JSONArray) ? this.imageArray.toString() : NBSJSONArrayInstrumentation.toString(this.imageArray));
                intent.putParcelableArrayListExtra("data", this.cloudFiles);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }
            return false;
        }
        if (this.uploadFiles != null && this.uploadFiles.size() == this.uploadAttempts) {
            if (this.mode == MODE_FILES) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("data", this.cloudFiles);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }
            // Here putExtra with an ArrayList resolves to the Serializable overload, unlike the
            // parcelable-list call used for MODE_FILES.
            Intent intent = new Intent();
            intent.putExtra("data", this.cloudFiles);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Leaves at once when nothing is pending; otherwise it asks through showExitConfirm.
        if (allFilesUploaded()) {
            super.onBackPressed();
        } else {
            showExitConfirm();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends with activityCreateEndIns as the last
        // step.
        NBSTraceEngine.startTracing(UploadListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_list);
        // All extras are read before initViews, because the list and the upload path depend on
        // them. Missing values fall back: mode to MODE_FILES, folderId to "0", cloud type to
        // personal, and both JSON maps to empty maps.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.selectedUris = extras.getParcelableArrayList("selectFile");
            this.mode = extras.getInt("mode", MODE_FILES);
            this.selectedImages = extras.getParcelableArrayList("selectImage");
            this.selectedAlbumItems = extras.getParcelableArrayList("selectAlbum");
            this.folderId = extras.getString("folderId", "0");
            this.fid = extras.getString("fid");
            this.mirrorConfig = (MirrorConfig) extras.getParcelable("mirrorConfig");
            if (this.mirrorConfig == null) {
                // Without a mirror config, requests use the account's own fid with the mirror flag
                // at 0.
                this.mirrorConfig = new MirrorConfig(AccountManager.getInstance().getAccount().getFid(), 0, "");
            }
            this.shareId = extras.getString("shareId");
            this.cloudType = extras.getInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
            this.fid = extras.getString("fid");
            String uploadParamsJson = extras.getString("uploadParams");
            String uploadConfigJson = extras.getString("uploadConfig");
            if (StringUtils.isNotEmpty(uploadParamsJson)) {
                // The JSON is decoded as a raw Map. A blank or absent string leaves the map to the
                // empty default below.
                this.uploadParams = JsonUtils.fromJson(uploadParamsJson, Map.class);
            }
            if (this.uploadParams == null) {
                this.uploadParams = new HashMap();
            }
            if (StringUtils.isNotEmpty(uploadConfigJson)) {
                this.uploadConfig = JsonUtils.fromJson(uploadConfigJson, Map.class);
            }
            if (this.uploadConfig == null) {
                this.uploadConfig = new HashMap();
            }
        }
        initViews();
        // Image and album entries are appended after the adapter exists; then the data-use check
        // decides when uploading starts.
        if (this.mode == MODE_IMAGES) {
            addImageItems();
        } else if (this.mode == MODE_ALBUM) {
            addAlbumItems();
        }
        checkFlowAndUpload();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Stops any transcoding, then the call and the tick, before the activity is torn down.
        if (this.transcoder != null) {
            this.transcoder.cancel();
        }
        cancelUpload();
        super.onDestroy();
    }

    /**
     * Check against the endpoint named by uploadConfig's "uploadCrcUrl", using the mirror base URL
     * without MirrorInterceptor. A success passes the server's exists flag and its file record to
     * dispatchUpload. An error settles the entry as failed (2).
     */
    private void checkMoocCrc(final UploadFile uploadFile) {
        String crcUrl = this.uploadConfig.get("uploadCrcUrl");
        // Without a check URL, a toast is shown and nothing further is started for this entry.
        if (StringUtils.isEmpty(crcUrl)) {
            ToastUtils.show(this, getResources().getString(R.string.upload_url_error));
            return;
        }
        final String fileCrc = getFileCrc(uploadFile);
        ApiClient.builder().converter(new ResponseConverter<MoocFileCrcResponse>() {
            @Override
            public MoocFileCrcResponse convert(ResponseBody responseBody) throws IOException {
                return JsonUtils.fromJson(responseBody.string(), MoocFileCrcResponse.class);
            }
        }).baseUrl(MirrorUrlHelper.getBaseUrl(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).create(CloudApi.class).checkMoocCrc(crcUrl, AccountManager.getInstance().getAccount().getPuid(), fileCrc).observe(this, new Observer<ApiResult<MoocFileCrcResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResult<MoocFileCrcResponse> result) {
                // Loading states are skipped. A success without data falls through both branches
                // and does nothing.
                if (result.isLoading()) {
                    return;
                }
                if (result.isSuccess() && result.data != null) {
                    UploadListActivity.this.dispatchUpload(uploadFile, result.data.isExist(), fileCrc, result.data.getData());
                } else if (!result.isSuccess()) {
                    result.hasError();
                    // Counted here because this file never reaches an upload method.
                    UploadListActivity.this.uploadAttempts++;
                    UploadListActivity.this.currentFile.setUpload(2);
                    UploadListActivity.this.onFileProcessed();
                }
            }
        });
    }

    /**
     * Standard check, used when uploadConfig is empty; the request passes through
     * MirrorInterceptor. A success passes a null record, and with an empty uploadConfig
     * dispatchUpload never picks uploadWithCloudFile, the only user of that record.
     */
    private void checkCrc(final UploadFile uploadFile) {
        final String fileCrc = getFileCrc(uploadFile);
        ApiClient.builder().interceptors(new Interceptor[]{new MirrorInterceptor(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())}).converter(new ResponseConverter<FileCrcResponse>() {
            @Override
            public FileCrcResponse convert(ResponseBody responseBody) throws IOException {
                return JsonUtils.fromJson(responseBody.string(), FileCrcResponse.class);
            }
        }).baseUrl(MirrorUrlHelper.getBaseUrl(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).create(CloudApi.class).checkFileCrc(AccountManager.getInstance().getAccount().getPuid(), fileCrc).observe(this, new Observer<ApiResult<FileCrcResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResult<FileCrcResponse> result) {
                if (result.isLoading()) {
                    return;
                }
                if (result.isSuccess() && result.data != null) {
                    UploadListActivity.this.dispatchUploadNoFile(uploadFile, result.data.isExist(), fileCrc);
                } else if (!result.isSuccess()) {
                    result.hasError();
                    UploadListActivity.this.uploadAttempts++;
                    UploadListActivity.this.currentFile.setUpload(2);
                    UploadListActivity.this.onFileProcessed();
                }
            }
        });
    }

    /**
     * Files over 2097152000 bytes (2000 MiB) are settled as state 3 without any request. Other
     * files are checked first, using the config-driven check when uploadConfig has entries.
     */
    private void startFileUpload(UploadFile uploadFile) {
        if (uploadFile.getFile().length() > 2097152000L) {
            uploadFile.setUpload(3);
            this.uploadAttempts++;
            this.adapter.notifyItemChanged(this.uploadFiles.indexOf(uploadFile));
            onFileProcessed();
        } else if (this.uploadConfig.isEmpty()) {
            checkCrc(uploadFile);
        } else {
            checkMoocCrc(uploadFile);
        }
    }

    /**
     * When the server already has the file (exists true), the cloud entry from the check response
     * is used directly and no bytes are sent. The attempt is counted either way.
     */
    private void uploadWithCloudFile(final UploadFile uploadFile, boolean exists, final String crc, final CloudDiskFile1 cloudFile) {
        // Counted before any request, so an upload that later fails still counts once.
        this.uploadAttempts++;
        if (!exists) {
            // The target URL comes from uploadConfig. On a blank value a toast is shown and the
            // method returns, with the attempt already counted.
            String uploadUrl = this.uploadConfig.get("uploadUrl");
            if (StringUtils.isEmpty(uploadUrl)) {
                ToastUtils.show(this, getResources().getString(R.string.upload_url_error));
                return;
            }
            RequestParamUtil.addParam(new HashMap(), "puid", AccountManager.getInstance().getAccount().getPuid());
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(uploadFile.getFile(), new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    UploadListActivity.this.updateProgress(bytesWritten, contentLength);
                }
            });
            // Only the file and puid go into the form; any other parameters travel in
            // uploadParams.
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", uploadFile.getFile().getName(), progressRequestBody).addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
            // Integer.MAX_VALUE for the connect and read timeouts lets long transfers run. The
            // configured URL receives the form together with uploadParams.
            this.call = ApiClient.builder().connectTimeout(Integer.MAX_VALUE).readTimeout(Integer.MAX_VALUE).baseUrl(MirrorUrlHelper.getBaseUrl(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).create(CloudApi.class).postWithUrl(uploadUrl, form.build(), this.uploadParams);
            this.call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Only a successful response with a non-blank body is handled. Other outcomes
                    // mark the entry failed (2).
                    if (response.isSuccessful() && !StringUtils.isBlank(response.body())) {
                        UploadListActivity.this.handleUploadResult(response, uploadFile);
                    } else {
                        UploadListActivity.this.currentFile.setUpload(2);
                        UploadListActivity.this.onFileProcessed();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Cancellation comes from cancelUpload or uploadWithFid. Such a failure is
                    // ignored so that it does not mark whichever entry is now current.
                    if (!call.isCanceled()) {
                        UploadListActivity.this.currentFile.setUpload(2);
                        UploadListActivity.this.onFileProcessed();
                    }
                }
            });
            return;
        }
        handleCloudFile(uploadFile, cloudFile);
    }

    /**
     * exists is the server's "already exists" flag from the check, and crc is the check value sent
     * with registration requests.
     */
    private void dispatchUpload(UploadFile uploadFile, boolean exists, String crc, CloudDiskFile1 cloudFile) {
        // Unit cloud takes precedence over the mode. Record modes then split on uploadConfig,
        // folder mode goes to the upload that includes shareId, and MODE_FILES goes to the plain
        // folder upload.
        if (!isNotUnitCloud()) {
            uploadWithFid(uploadFile, exists, crc);
        } else if (isRecordMode()) {
            if (this.uploadConfig.isEmpty()) {
                uploadWithParams(uploadFile, exists, crc);
            } else {
                uploadWithCloudFile(uploadFile, exists, crc, cloudFile);
            }
        } else if (this.mode == MODE_FOLDER) {
            uploadToFolder(uploadFile, exists, crc);
        } else {
            uploadToFolderPlain(uploadFile, exists, crc);
        }
    }

    /**
     * Used by checkCrc, whose response carries no cloud record.
     */
    private void dispatchUploadNoFile(UploadFile uploadFile, boolean exists, String crc) {
        dispatchUpload(uploadFile, exists, crc, null);
    }

    /**
     * Called from ProgressRequestBody during the write; reports that arrive after the call is
     * cancelled are dropped. Example: 3145728 bytes after 3 ticks gives 1048576 bytes, formatted
     * and then shown with "/s".
     */
    private void updateProgress(long uploaded, long total) {
        Call<String> call = this.call;
        if (call == null || !call.isCanceled()) {
            this.uploadedBytes = uploaded;
            this.totalBytes = total;
            // pollCount counts refresh ticks of one second, so this is bytes per second
            if (this.pollCount > 0) {
                this.progressText = FileSizeFormatter.format(uploaded / this.pollCount);
                return;
            }
            // No tick has run yet, so no rate can be computed.
            this.progressText = "0";
        }
    }

    /**
     * Folder upload that adds folderId and shareId to the form. When the server already has the
     * content, submitToFolder registers it by check value instead.
     */
    private void uploadToFolder(final UploadFile uploadFile, boolean exists, final String crc) {
        this.uploadAttempts++;
        if (!exists) {
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(uploadFile.getFile(), new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    UploadListActivity.this.updateProgress(bytesWritten, contentLength);
                }
            });
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", uploadFile.getFile().getName(), progressRequestBody).addFormDataPart("fldid", this.folderId).addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid()).addFormDataPart("shareid", this.shareId);
            this.call = ApiClient.builder().interceptors(new Interceptor[]{new MirrorInterceptor(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())}).connectTimeout(Integer.MAX_VALUE).readTimeout(Integer.MAX_VALUE).baseUrl(MirrorUrlHelper.getBaseUrl(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).create(CloudApi.class).upload(form.build());
            this.call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && !StringUtils.isBlank(response.body())) {
                        UploadListActivity.this.handleUploadResponse(response);
                    } else {
                        UploadListActivity.this.currentFile.setUpload(2);
                        UploadListActivity.this.onFileProcessed();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (!call.isCanceled()) {
                        UploadListActivity.this.currentFile.setUpload(2);
                        UploadListActivity.this.onFileProcessed();
                    }
                }
            });
            return;
        }
        submitToFolder(crc, uploadFile);
    }

    /**
     * Unit-cloud upload. Any earlier call is cancelled first, so only one request is in flight;
     * that call's onFailure then sees isCanceled and does nothing.
     */
    private void uploadWithFid(final UploadFile uploadFile, boolean exists, final String crc) {
        this.uploadAttempts++;
        if (this.call != null) {
            this.call.cancel();
            this.call = null;
        }
        if (!exists) {
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(uploadFile.getFile(), new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    UploadListActivity.this.updateProgress(bytesWritten, contentLength);
                }
            });
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (uploadFile != null) {
                form.addFormDataPart("file", uploadFile.getFile().getName(), progressRequestBody);
            }
            // Each optional field is added only when its value is non-null, so absent extras leave
            // those parts out of the form.
            if (this.folderId != null) {
                form.addFormDataPart("fldid", this.folderId);
            }
            if (AccountManager.getInstance().getAccount().getPuid() != null) {
                form.addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
            }
            if (this.fid != null) {
                form.addFormDataPart("fid", this.fid);
            }
            this.call = ApiClient.builder().interceptors(new Interceptor[]{new MirrorInterceptor(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())}).connectTimeout(Integer.MAX_VALUE).readTimeout(Integer.MAX_VALUE).baseUrl(MirrorUrlHelper.getBaseUrl(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).create(CloudApi.class).uploadWithFid(form.build());
            this.call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && !StringUtils.isBlank(response.body())) {
                        UploadListActivity.this.handleUploadResponse(response);
                    } else {
                        UploadListActivity.this.currentFile.setUpload(2);
                        UploadListActivity.this.onFileProcessed();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (!call.isCanceled()) {
                        UploadListActivity.this.currentFile.setUpload(2);
                        UploadListActivity.this.onFileProcessed();
                    }
                }
            });
            return;
        }
        // Content already stored is registered through the public-upload call, with folderId and
        // fid.
        submitPublicUpload(crc, uploadFile);
    }

    /**
     * Output goes to a "video_transcoding" storage directory, named by FileUtils.formatCurrentDate
     * with an mp4 extension. The target size and bitrate load asynchronously, and each delivered
     * VideoOptions starts a transcode in onTranscodeResult.
     */
    private void transcodeVideo(final UploadFile uploadFile) {
        final Uri uri = uploadFile.getFile().getUri();
        final File directory = StorageManager.of(CloudDiskStorage.class).directory("video_transcoding").getDirectory();
        final File file = new File(directory, FileUtils.formatCurrentDate("mp4"));
        VideoUtils.loadVideoOptions(this, uri).observe(this, new Observer<VideoOptions>() {
            @Override
            public void onChanged(@Nullable VideoOptions videoOptions) {
                UploadListActivity.this.onTranscodeResult(uploadFile, uri, file, videoOptions);
            }
        });
    }

    /**
     * Upload for MODE_FILES outside unit cloud: the form holds only the file, folderId and puid.
     * Content already stored is registered with submitPersonalUpload.
     */
    private void uploadToFolderPlain(final UploadFile uploadFile, boolean exists, final String crc) {
        this.uploadAttempts++;
        if (!exists) {
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(uploadFile.getFile(), new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    UploadListActivity.this.updateProgress(bytesWritten, contentLength);
                }
            });
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", uploadFile.getFile().getName(), progressRequestBody).addFormDataPart("fldid", this.folderId).addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
            this.call = ApiClient.builder().interceptors(new Interceptor[]{new MirrorInterceptor(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())}).connectTimeout(Integer.MAX_VALUE).readTimeout(Integer.MAX_VALUE).baseUrl(MirrorUrlHelper.getBaseUrl(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).create(CloudApi.class).uploadFolder(form.build());
            this.call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && !StringUtils.isBlank(response.body())) {
                        UploadListActivity.this.handleUploadResponse(response);
                    } else {
                        UploadListActivity.this.currentFile.setUpload(2);
                        UploadListActivity.this.onFileProcessed();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (!call.isCanceled()) {
                        UploadListActivity.this.currentFile.setUpload(2);
                        UploadListActivity.this.onFileProcessed();
                    }
                }
            });
            return;
        }
        submitPersonalUpload(crc, uploadFile);
    }

    /**
     * Reads only the image header (inJustDecodeBounds) to get {width, height} without decoding
     * pixels. A null or missing file gives {0, 0}. If opening or decoding throws, the trace is
     * printed and the options' current dimensions are returned.
     */
    private long[] getImageSize(DocumentFile documentFile) {
        long[] size = {0, 0};
        if (documentFile != null && documentFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream inputStream = getContentResolver().openInputStream(documentFile.getUri())) {
                NBSBitmapFactoryInstrumentation.decodeStream(inputStream, null, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
            size[0] = options.outWidth;
            size[1] = options.outHeight;
        }
        return size;
    }

    /**
     * Record-mode upload used when uploadConfig is empty. It posts to the standard endpoint with
     * uploadParams and handles the reply in handleUploadResult. Existing content goes to
     * submitUploadRecord instead.
     */
    private void uploadWithParams(final UploadFile uploadFile, boolean exists, final String crc) {
        this.uploadAttempts++;
        if (!exists) {
            RequestParamUtil.addParam(new HashMap(), "puid", AccountManager.getInstance().getAccount().getPuid());
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(uploadFile.getFile(), new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    UploadListActivity.this.updateProgress(bytesWritten, contentLength);
                }
            });
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", uploadFile.getFile().getName(), progressRequestBody).addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
            this.call = ApiClient.builder().interceptors(new Interceptor[]{new MirrorInterceptor(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())}).connectTimeout(Integer.MAX_VALUE).readTimeout(Integer.MAX_VALUE).baseUrl(MirrorUrlHelper.getBaseUrl(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).create(CloudApi.class).uploadFileWithParams(form.build(), this.uploadParams);
            this.call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && !StringUtils.isBlank(response.body())) {
                        UploadListActivity.this.handleUploadResult(response, uploadFile);
                    } else {
                        UploadListActivity.this.currentFile.setUpload(2);
                        UploadListActivity.this.onFileProcessed();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (!call.isCanceled()) {
                        UploadListActivity.this.currentFile.setUpload(2);
                        UploadListActivity.this.onFileProcessed();
                    }
                }
            });
            return;
        }
        submitUploadRecord(crc, uploadFile);
    }

    /**
     * Registers content the server already has, and is skipped when the current call is cancelled.
     * On error it marks the given uploadFile as failed rather than currentFile. Other result
     * states fall through both branches.
     */
    private void submitUploadRecord(String crc, final UploadFile uploadFile) {
        try {
            if (this.call == null || !this.call.isCanceled()) {
                ApiClient.builder().interceptors(new Interceptor[]{new MirrorInterceptor(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())}).baseUrl(MirrorUrlHelper.getBaseUrl(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).create(CloudApi.class).uploadRecord(AccountManager.getInstance().getAccount().getPuid(), uploadFile.getFile().length(), uploadFile.getFile().getName(), System.currentTimeMillis(), crc).observe(this, new Observer<ApiResult<CloudUploadResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<CloudUploadResponse> result) {
                        if (result.isSuccess() && result.data != null) {
                            UploadListActivity.this.handleCloudResponse(uploadFile, result.data);
                        } else if (result.hasError()) {
                            uploadFile.setUpload(2);
                            UploadListActivity.this.onFileProcessed();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unit-cloud registration, sent with a fixed type string, size, name, current time, check
     * value, folderId and fid. A success goes to handleCloudUploadSuccess.
     */
    private void submitPublicUpload(String crc, final UploadFile uploadFile) {
        ApiClient.builder().interceptors(new Interceptor[]{new MirrorInterceptor(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())}).converter(new ResponseConverter<CloudUploadResponse>() {
            @Override
            public CloudUploadResponse convert(ResponseBody responseBody) throws IOException {
                return JsonUtils.fromJson(responseBody.string(), CloudUploadResponse.class);
            }
        }).baseUrl(MirrorUrlHelper.getBaseUrl(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).create(CloudApi.class).publicUpload(AccountManager.getInstance().getAccount().getPuid(), "SAREP_PUBLIC", uploadFile.getFile().length(), uploadFile.getFile().getName(), System.currentTimeMillis(), crc, this.folderId, this.fid).observe(this, new Observer<ApiResult<CloudUploadResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResult<CloudUploadResponse> result) {
                if (result.isLoading()) {
                    return;
                }
                if (result.isSuccess() && result.data != null) {
                    UploadListActivity.this.handleCloudUploadSuccess(result.data);
                } else if (!result.isSuccess()) {
                    result.hasError();
                    UploadListActivity.this.currentFile.setUpload(2);
                    UploadListActivity.this.onFileProcessed();
                }
            }
        });
    }

    /**
     * Folder registration that carries shareId and folderId alongside the check value, size and
     * name.
     */
    private void submitToFolder(String crc, UploadFile uploadFile) {
        ApiClient.builder().interceptors(new Interceptor[]{new MirrorInterceptor(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())}).converter(new ResponseConverter<CloudUploadResponse>() {
            @Override
            public CloudUploadResponse convert(ResponseBody responseBody) throws IOException {
                return JsonUtils.fromJson(responseBody.string(), CloudUploadResponse.class);
            }
        }).baseUrl(MirrorUrlHelper.getBaseUrl(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).create(CloudApi.class).folderUpload(AccountManager.getInstance().getAccount().getPuid(), this.shareId, crc, uploadFile.getFile().length(), uploadFile.getFile().getName(), this.folderId).observe(this, new Observer<ApiResult<CloudUploadResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResult<CloudUploadResponse> result) {
                if (result.isLoading()) {
                    return;
                }
                if (result.isSuccess() && result.data != null) {
                    UploadListActivity.this.handleCloudUploadSuccess(result.data);
                } else if (!result.isSuccess()) {
                    result.hasError();
                    UploadListActivity.this.currentFile.setUpload(2);
                    UploadListActivity.this.onFileProcessed();
                }
            }
        });
    }

    /**
     * Parses a record-mode upload reply. The JSON "result" flag decides success, and
     * CloudExpTypes.parseUploadResult builds the cloud record. In MODE_IMAGES an image metadata
     * object is added to imageArray as well.
     */
    private void handleUploadResult(Response<String> response, UploadFile uploadFile) {
        try {
            if (StringUtils.isEmpty(response.body())) {
                return;
            }
            JSONObject json = new JSONObject(response.body());
            if (json.optBoolean("result")) {
                this.currentFile.setUpload(1);
                CloudDiskFile1 cloudFile = CloudExpTypes.parseUploadResult(uploadFile.getFile(), response.body(), AccountManager.getInstance().getAccount());
                if (this.mode == MODE_IMAGES) {
                    long[] imageSize = getImageSize(uploadFile.getFile());
                    String objectId = json.optString("objectId");
                    // objectId falls back from the reply's top-level "objectId" to the parsed
                    // record's value, and then to an empty value when the record is null.
                    if (StringUtils.isEmpty(objectId)) {
                        if (cloudFile == null) {
                            objectId = "";
                        } else {
                            objectId = cloudFile.getObjectId();
                        }
                    }
                    String resid = json.optString("resid");
                    JSONObject imageJson = new JSONObject();
                    String name = uploadFile.getFile().getName();
                    imageJson.put("name", name);
                    imageJson.put("objectid", objectId);
                    imageJson.put("width", imageSize[0]);
                    imageJson.put("height", imageSize[1]);
                    imageJson.put("resid", resid);
                    // Takes the extension after the last dot: "photo.jpg" gives "jpg". A name
                    // without a dot gives lastIndexOf -1, so the whole name is used.
                    imageJson.put("type", name.substring(name.lastIndexOf(".") + 1, name.length()));
                    imageJson.put("size", uploadFile.getFile().length());
                    imageJson.put("isMirror", this.mirrorConfig.getIsMirror());
                    // Mirror fields are added only when the mirror flag is 1, as in every result
                    // builder here.
                    if (this.mirrorConfig.getIsMirror() == 1) {
                        imageJson.put("fid", this.mirrorConfig.getFid());
                        imageJson.put("mirrorConfig", MirrorUrlHelper.getMirrorConfig(this.mirrorConfig.getFid()));
                    }
                    this.imageArray.put(imageJson);
                    this.cloudFiles.add(cloudFile);
                } else {
                    this.cloudFiles.add(cloudFile);
                }
            } else {
                this.currentFile.setUpload(2);
            }
            onFileProcessed();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the entry's URI through the content resolver and returns StreamReader.readString of
     * the stream as the check value. On any exception it prints the trace and returns its empty
     * default.
     */
    private String getFileCrc(UploadFile uploadFile) {
        String crc = "";
        try {
            InputStream input = getContentResolver().openInputStream(uploadFile.getFile().getUri());
            crc = StreamReader.readString(input);
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return crc;
    }

    /**
     * Result for content the server already holds, in the config path. The record from the check
     * is tagged with the mirror settings and, in MODE_IMAGES, described in imageArray, without a
     * "resid" field. A null record marks the entry failed.
     */
    private void handleCloudFile(UploadFile uploadFile, CloudDiskFile1 cloudFile) {
        try {
            if (cloudFile != null) {
                this.currentFile.setUpload(1);
                cloudFile.setIsMirror(this.mirrorConfig.getIsMirror());
                if (this.mirrorConfig.getIsMirror() == 1) {
                    cloudFile.setFid(this.mirrorConfig.getFid());
                    cloudFile.setMirrorConfig(MirrorUrlHelper.getMirrorConfig(this.mirrorConfig.getFid()));
                }
                if (this.mode == MODE_IMAGES) {
                    long[] imageSize = getImageSize(uploadFile.getFile());
                    JSONObject imageJson = new JSONObject();
                    String name = uploadFile.getFile().getName();
                    imageJson.put("name", name);
                    imageJson.put("objectid", cloudFile.getObjectId());
                    imageJson.put("width", imageSize[0]);
                    imageJson.put("height", imageSize[1]);
                    imageJson.put("type", name.substring(name.lastIndexOf(".") + 1, name.length()));
                    imageJson.put("size", uploadFile.getFile().length());
                    imageJson.put("isMirror", this.mirrorConfig.getIsMirror());
                    if (this.mirrorConfig.getIsMirror() == 1) {
                        imageJson.put("fid", this.mirrorConfig.getFid());
                        imageJson.put("mirrorConfig", MirrorUrlHelper.getMirrorConfig(this.mirrorConfig.getFid()));
                    }
                    this.imageArray.put(imageJson);
                    this.cloudFiles.add(cloudFile);
                } else {
                    this.cloudFiles.add(cloudFile);
                }
            } else {
                this.currentFile.setUpload(2);
            }
            onFileProcessed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result of submitUploadRecord. The response's result flag decides success, and its data
     * record supplies objectid and resid for the image object. The record is tagged with the
     * mirror settings before it is added to cloudFiles.
     */
    private void handleCloudResponse(UploadFile uploadFile, CloudUploadResponse cloudUploadResponse) {
        try {
            if (cloudUploadResponse.getResult()) {
                this.currentFile.setUpload(1);
                if (this.mode == MODE_IMAGES) {
                    long[] imageSize = getImageSize(uploadFile.getFile());
                    JSONObject imageJson = new JSONObject();
                    String name = uploadFile.getFile().getName();
                    imageJson.put("name", name);
                    imageJson.put("objectid", cloudUploadResponse.getData().getObjectId());
                    imageJson.put("width", imageSize[0]);
                    imageJson.put("height", imageSize[1]);
                    imageJson.put("resid", cloudUploadResponse.getData().getResid());
                    imageJson.put("type", name.substring(name.lastIndexOf(".") + 1, name.length()));
                    imageJson.put("size", uploadFile.getFile().length());
                    imageJson.put("isMirror", this.mirrorConfig.getIsMirror());
                    if (this.mirrorConfig.getIsMirror() == 1) {
                        imageJson.put("fid", this.mirrorConfig.getFid());
                        imageJson.put("mirrorConfig", MirrorUrlHelper.getMirrorConfig(this.mirrorConfig.getFid()));
                    }
                    this.imageArray.put(imageJson);
                    CloudDiskFile1 cloudFile = cloudUploadResponse.getData();
                    cloudFile.setIsMirror(this.mirrorConfig.getIsMirror());
                    if (this.mirrorConfig.getIsMirror() == 1) {
                        cloudFile.setFid(this.mirrorConfig.getFid());
                        cloudFile.setMirrorConfig(MirrorUrlHelper.getMirrorConfig(this.mirrorConfig.getFid()));
                    }
                    this.cloudFiles.add(cloudFile);
                } else {
                    CloudDiskFile1 cloudFile = cloudUploadResponse.getData();
                    cloudFile.setIsMirror(this.mirrorConfig.getIsMirror());
                    if (this.mirrorConfig.getIsMirror() == 1) {
                        cloudFile.setFid(this.mirrorConfig.getFid());
                        cloudFile.setMirrorConfig(MirrorUrlHelper.getMirrorConfig(this.mirrorConfig.getFid()));
                    }
                    this.cloudFiles.add(cloudFile);
                }
            } else {
                this.currentFile.setUpload(2);
            }
            onFileProcessed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Personal-cloud registration. The file name fills two argument positions of personalUpload.
     */
    private void submitPersonalUpload(String crc, final UploadFile uploadFile) {
        ApiClient.builder().interceptors(new Interceptor[]{new MirrorInterceptor(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())}).converter(new ResponseConverter<CloudUploadResponse>() {
            @Override
            public CloudUploadResponse convert(ResponseBody responseBody) throws IOException {
                return JsonUtils.fromJson(responseBody.string(), CloudUploadResponse.class);
            }
        }).baseUrl(MirrorUrlHelper.getBaseUrl(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).create(CloudApi.class).personalUpload(AccountManager.getInstance().getAccount().getPuid(), uploadFile.getFile().length(), uploadFile.getFile().getName(), uploadFile.getFile().getName(), System.currentTimeMillis(), crc, this.folderId).observe(this, new Observer<ApiResult<CloudUploadResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResult<CloudUploadResponse> result) {
                if (result.isLoading()) {
                    return;
                }
                if (result.isSuccess() && result.data != null) {
                    UploadListActivity.this.handleCloudUploadSuccess(result.data);
                } else if (!result.isSuccess() && result.hasError()) {
                    UploadListActivity.this.currentFile.setUpload(2);
                    UploadListActivity.this.onFileProcessed();
                }
            }
        });
    }

    /**
     * Shared result handler for the three registration calls. It ignores the result when the
     * current call was cancelled. On success, the record's parentPath becomes a JSON object
     * holding only its objectId, for example {"objectId":"abc"}, and mirror fields are copied when
     * the flag is 1.
     */
    private void handleCloudUploadSuccess(CloudUploadResponse cloudUploadResponse) {
        try {
            if (this.call != null && this.call.isCanceled()) {
                return;
            }
            if (cloudUploadResponse.getResult()) {
                this.currentFile.setUpload(1);
                CloudDiskFile1 data = cloudUploadResponse.getData();
                JSONObject parentPathJson = new JSONObject();
                parentPathJson.put("objectId", data.getObjectId());
                data.setParentPath(!(parentPathJson instanceof JSONObject) ? parentPathJson.toString() : NBSJSONObjectInstrumentation.toString(parentPathJson));
                data.setIsMirror(this.mirrorConfig.getIsMirror());
                if (this.mirrorConfig.getIsMirror() == 1) {
                    data.setFid(this.mirrorConfig.getFid());
                    data.setMirrorConfig(MirrorUrlHelper.getMirrorConfig(this.mirrorConfig.getFid()));
                }
                this.cloudFiles.add(data);
            } else {
                this.currentFile.setUpload(2);
            }
            onFileProcessed();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a folder or unit-cloud upload reply. "result" decides success, and the "data" object
     * is decoded by JsonUtils into the cloud record. That record gets mirror fields and an
     * objectId-only parentPath, as in handleCloudUploadSuccess.
     */
    private void handleUploadResponse(Response<String> response) {
        try {
            if (this.call != null && this.call.isCanceled()) {
                return;
            }
            JSONObject json = new JSONObject(response.body());
            if (json.optBoolean("result")) {
                this.currentFile.setUpload(1);
                JSONObject data = json.optJSONObject("data");
                CloudDiskFile1 cloudFile = JsonUtils.fromJson(!(data instanceof JSONObject) ? data.toString() : NBSJSONObjectInstrumentation.toString(data), CloudDiskFile1.class);
                cloudFile.setIsMirror(this.mirrorConfig.getIsMirror());
                if (this.mirrorConfig.getIsMirror() == 1) {
                    cloudFile.setFid(this.mirrorConfig.getFid());
                    cloudFile.setMirrorConfig(MirrorUrlHelper.getMirrorConfig(this.mirrorConfig.getFid()));
                }
                JSONObject parentPathJson = new JSONObject();
                parentPathJson.put("objectId", cloudFile.getObjectId());
                cloudFile.setIsMirror(this.mirrorConfig.getIsMirror());
                if (this.mirrorConfig.getIsMirror() == 1) {
                    cloudFile.setFid(this.mirrorConfig.getFid());
                    cloudFile.setMirrorConfig(MirrorUrlHelper.getMirrorConfig(this.mirrorConfig.getFid()));
                }
                cloudFile.setParentPath(!(parentPathJson instanceof JSONObject) ? parentPathJson.toString() : NBSJSONObjectInstrumentation.toString(parentPathJson));
                this.cloudFiles.add(cloudFile);
            } else {
                this.currentFile.setUpload(2);
            }
            onFileProcessed();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling any earlier transcoder keeps one composer running when the options observer
     * delivers again. The new composer targets the loaded size and bitrate, and its results are
     * posted to the activity's handler before they touch the list.
     */
    private void onTranscodeResult(final UploadFile uploadFile, Uri uri, final File file, VideoOptions videoOptions) {
        if (this.transcoder != null) {
            this.transcoder.cancel();
        }
        this.transcoder = new Mp4Composer(uri, file.getPath(), this).size(videoOptions.size.getWidth(), videoOptions.size.getHeight()).videoBitrate(videoOptions.bitrate).listener(new Mp4Composer.Listener() {
            @Override
            public void onCompleted() {
                // transcoding finished: upload the converted file in place of the original
                UploadListActivity.this.getWeakHandler().post(() -> {
                    UploadFile transcodedFile = new UploadFile();
                    transcodedFile.setFile(DocumentFile.fromFile(file));
                    // currentFile stays the list entry while the transcoded copy is what gets
                    // sent, so state changes land on the visible row.
                    UploadListActivity.this.currentFile = uploadFile;
                    UploadListActivity.this.uploadedBytes = 0L;
                    // The progress total now reflects the transcoded size, not the original.
                    UploadListActivity.this.totalBytes = (int) transcodedFile.getFile().length();
                    UploadListActivity.this.adapter.setCurrentFile(UploadListActivity.this.currentFile);
                    UploadListActivity.this.currentFile.setUpload(0);
                    // The 2000 MiB limit and the server check both apply to the transcoded copy.
                    UploadListActivity.this.startFileUpload(transcodedFile);
                });
            }

            @Override
            public void onFailed(Exception exception) {
                // transcoding failed: upload the original file
                UploadListActivity.this.getWeakHandler().post(() -> {
                    UploadListActivity.this.currentFile = uploadFile;
                    UploadListActivity.this.uploadedBytes = 0L;
                    UploadListActivity.this.totalBytes = (int) uploadFile.getFile().length();
                    UploadListActivity.this.adapter.setCurrentFile(UploadListActivity.this.currentFile);
                    UploadListActivity.this.currentFile.setUpload(0);
                    UploadListActivity.this.startFileUpload(uploadFile);
                });
            }

            @Override
            public void onCurrentWrittenVideoTime(long timeUs) {
            }

            @Override
            public void onCanceled() {
            }

            @Override
            public void onProgress(double progress) {
            }
        });
        this.transcoder.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides below only wrap the base calls with the tracing instrumentation
     * hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(UploadListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(UploadListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(UploadListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(UploadListActivity.class.getName());
        super.onStop();
    }
}
