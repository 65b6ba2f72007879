/*
 * Runs one upload job over a list of collected items, uploads each pending local file to cloud
 * storage and reports the combined result on the main thread. For each item still at upload status
 * 0 it first sends the file's text for a CRC lookup. If the server reports the file as existing,
 * the file is registered by CRC; otherwise the file is streamed as a multipart form. Item statuses
 * and object ids are written back into the task's list, and the state moves from INIT to LOADING
 * to COMPLETE. Running a COMPLETE task again only reports the stored list again with status 1.
 */
package com.elnoren.mobile.exam.upload;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudUploadResponse;
import com.elnoren.mobile.clouddisk.bean.FileCrcResponse;
import com.elnoren.mobile.webapp.bean.CollectData;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import common.json.JsonUtils;
import app.core.common.log.Logger2;
import app.core.base.net.ApiClient;
import app.core.base.net.converter.ResponseConverter;
import app.base.util.StringUtils;
import cloud.belrafen.StreamReader;
import cloud.welreria.CloudApi;
import cloud.welreria.MirrorInterceptor;
import cloud.belrafen.upload.ProgressListener;
import cloud.belrafen.upload.ProgressRequestBody;
import app.core.config.UrlConfig;
import app.core.mobile.exam.upload.TaskKeyBuilder;

import retrofit2.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

/**
 * 执行的具体任务
 * 获取状态,执行上传操作
 */
public class UploadTask implements Runnable {
    /**
     * Parsed as a JSON object to supply extra request parameters in uploadFile. getKey does not
     * use it and derives the key from the data list instead.
     */
    public final String taskKey;
    public UploadCallback callback;
    public List<CollectData> collectDataList = new ArrayList<>();
    public UploadSate state;
    /**
     * Bound to the main looper at construction, so result callbacks run on the main thread
     * whichever thread calls run.
     */
    public Handler mainHandler;

    public UploadTask(String taskKey,List<CollectData> list){
        this.taskKey = taskKey;
        collectDataList.clear();
        // The list is copied, so later changes to the caller's list do not affect the task. The
        // items themselves are shared and get their status and object id written during run.
        collectDataList.addAll(list);
        state = UploadSate.INIT;
        mainHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Replaces this task's items with the other task's list and returns to INIT, but only when
     * that list has items.
     */
    public void copyDataFrom(UploadTask preTask) {
        final List<CollectData> copy = preTask.getCollectDataList();
        if (StringUtils.hasItems(copy)) {
            collectDataList.clear();
            collectDataList.addAll(copy);
            state = UploadSate.INIT;
        }
    }

    public boolean isInit() {
        return UploadSate.INIT == state;
    }

    @Override
    public void run() {
        final Result<List<CollectData>> result = new Result<>();
        // A task that already ran to the end is not uploaded again. If a callback is set, the
        // stored list is reported with status 1.
        if (state == UploadSate.COMPLETE) {
            if (callback != null) {
                if (collectDataList != null) {
                    result.setData(collectDataList);
                    result.setStatus(1);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
            return;
        }
        state = UploadSate.LOADING;

        // With an empty list nothing is uploaded, no callback is posted and the state stays
        // LOADING.
        if (StringUtils.hasItems(collectDataList)) {
            for (CollectData item : collectDataList) {
                if (item != null) {
                    try {
                        // Status 0 is the only value that triggers an attempt. Items already at 1,
                        // which marks an upload with an object id, or 2, which marks a failure,
                        // are skipped and leave the result status alone.
                        if (item.getUploadStatus() == 0) {
                            File file = new File(item.getLocalPath());
                            if (file.exists() && file.isFile()) {
                                // Every attempted item overwrites the result status, so the final
                                // status is the outcome of the last attempted item. Example: A's
                                // file is missing, setting 0, then B's CRC lookup answers, setting
                                // 1, so the result is 1 although A failed.
                                Response<FileCrcResponse> response = fetchFileCrc(file);
                                if (response != null) {
                                    FileCrcResponse data = response.body();
                                    if (data != null && data.isExist()) {
                                        uploadWithCrc(item,file,data);
                                    } else {
                                        uploadFile(item,file);
                                    }
                                    // Status 1 here only means the lookup answered and the upload
                                    // call did not throw; the item's own status may still be 2.
                                    result.setStatus(1);
                                } else {
                                    result.setStatus(0);
                                    // With no lookup response the item stays at 0, so a later run
                                    // tries it again.
                                    item.setUploadStatus(0);
                                }
                            } else {
                                result.setStatus(0);
                                item.setUploadStatus(2);
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        // Any exception, including one from the network calls, marks only this
                        // item as failed, and the loop continues with the next item.
                        result.setStatus(0);
                        item.setUploadStatus(2);
                    }
                }
            }
            // 收集数据
            result.setData(collectDataList);
            // COMPLETE is set before the callback is posted, so running this task again takes the
            // early path above.
            state = UploadSate.COMPLETE;
            if (callback != null) {
                if (collectDataList != null) {
                    result.setData(collectDataList);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }
    }

    public String getKey() {
        // Built from the current data list, so copyDataFrom changes the key; the dispatcher
        // matches duplicate tasks by this value.
        return TaskKeyBuilder.build(collectDataList);
    }

    /**
     * Reads the whole file as one string for the CRC lookup. On any read error it logs the stack
     * trace and returns an empty string.
     */
    private String readFileText(File file) {
        String fileText = "";
        try {
            FileInputStream inputStream;
            // The finally block closes the stream whether reading succeeds or throws.
            inputStream = new FileInputStream(file);
            try {
                fileText = StreamReader.readString(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            Logger2.error(Log.getStackTraceString(e));
        }
        return StringUtils.isEmpty(fileText) ? "" : fileText;
    }

    public List<CollectData> getCollectDataList(){
        return collectDataList;
    }

    public void setCallback(UploadCallback callback){
        this.callback = callback;
    }

    private void uploadFile(CollectData item,File file) throws IOException {
        // The progress listener does nothing, so this body only streams the file.
        ProgressRequestBody fileRequest = new ProgressRequestBody(file, new ProgressListener() {
            @Override
            public void onProgress(long writtenBytes, long totalBytes, boolean hasFinished) {

            }
        });
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        HashMap<String, String> params = new HashMap<>();
        if (StringUtils.hasText(taskKey)) {
            // Each entry of the JSON object in taskKey becomes one request parameter.
            Map<String,String> map = JsonUtils.fromJson(taskKey, Map.class);
            for (String key : map.keySet()) {
                params.put(key, map.get(key));
            }
        }
        // The form carries the file under the part name "file", plus the account puid.
        builder.addFormDataPart("file",file.getName(), fileRequest).
                addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());

        // Connect and read timeouts are given Integer.MAX_VALUE, and the response body is parsed
        // as CloudUploadResponse JSON.
        Response<CloudUploadResponse> rsp = ApiClient.builder().interceptors(new MirrorInterceptor())
                .converter(new ResponseConverter<CloudUploadResponse>() {
                    @Override public CloudUploadResponse convert(ResponseBody responseBody) throws IOException {
                        return JsonUtils.fromJson(responseBody.string(), CloudUploadResponse.class);
                    }
                })
                .connectTimeout(Integer.MAX_VALUE)
                .readTimeout(Integer.MAX_VALUE)
                .baseUrl(UrlConfig.baseUrl)
                .create(CloudApi.class)
                .uploadFile(params, builder.build())
                .execute();

        // Success needs an HTTP success code, a body and non-null data. The item then gets status
        // 1 and the returned object id; otherwise it gets status 2.
        if (rsp != null && rsp.isSuccessful() && rsp.body() != null) {
            CloudDiskFile1 data = rsp.body().getData();
            if (data != null) {
                item.setUploadStatus(1);
                item.setObjectId(data.getObjectId());
            } else {
                item.setUploadStatus(2);
            }
        } else {
            item.setUploadStatus(2);
        }
    }


    /**
     * Registers a file the server already holds by sending its size, name, the current time in
     * milliseconds and the CRC from the lookup, instead of the file bytes. The outcome is applied
     * to the item by the same rule as uploadFile.
     */
    private void uploadWithCrc(CollectData item,File file,FileCrcResponse response) throws Exception {
        Response<CloudUploadResponse> rsp = ApiClient.builder().interceptors(new MirrorInterceptor())
                .baseUrl(UrlConfig.baseUrl)
                .create(CloudApi.class)
                .uploadByCrc(AccountManager.getInstance().getAccount().getPuid(),
                        file.length(),
                        file.getName(),
                        System.currentTimeMillis(),
                        response.getData().getCrc()).execute();
        if (rsp != null && rsp.isSuccessful() && rsp.body() != null) {
            CloudDiskFile1 data = rsp.body().getData();
            if (data != null) {
                item.setUploadStatus(1);
                item.setObjectId(data.getObjectId());
            } else {
                item.setUploadStatus(2);
            }
        } else {
            item.setUploadStatus(2);
        }
    }

    /**
     * The response body can be null, and run then uploads the whole file as if the server did not
     * know it.
     */
    private Response<FileCrcResponse> fetchFileCrc(File file) throws IOException {
        Response<FileCrcResponse> response = ApiClient.builder().interceptors(new MirrorInterceptor())
                .converter(new ResponseConverter<FileCrcResponse>() {
                    @Override public FileCrcResponse convert(ResponseBody responseBody) throws IOException {
                        return JsonUtils.fromJson(responseBody.string(), FileCrcResponse.class);
                    }
                })
                .baseUrl(UrlConfig.baseUrl)
                .create(CloudApi.class)
                .getFileCrc(AccountManager.getInstance().getAccount().getPuid(),
                        readFileText(file)).execute();
        return response;
    }


    /**
     * Called on the main thread with the task's own list, each item carrying its updated upload
     * status.
     */
    public interface UploadCallback{
        void onResult(Result<List<CollectData>> result);
    }

    public enum UploadSate {
        INIT,LOADING,COMPLETE,ERROR
    }

}
