/*
 * Lazily created singleton that reaches the watermark HTTP API and the cloud-disk uploader. Each
 * API call builds a client for WatermarkApi's base URL and returns its LiveData directly.
 * uploadFile wraps the uploader's callback in a LiveData that receives one result per callback.
 */
package app.watermark;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.imageeditlibrary.watermark.bean.WaterMarkUploadResult;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFontData;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.fanzhou.loader.Result;

import app.core.common.error.ErrorUtils;
import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import cloud.belrafen.upload.CloudDiskUploader;

import java.io.File;
import java.util.Map;

public class WatermarkService {

    /**
     * Volatile, so the double-checked locking in getInstance cannot publish a partly constructed
     * instance.
     */
    public volatile static WatermarkService instance;

    public static WatermarkService getInstance() {
        if (instance == null) {
            synchronized (WatermarkService.class) {
                if (instance == null) {
                    instance = new WatermarkService();
                }
            }
        }
        return instance;
    }

    public LiveData<ApiResult<DataModel<WatermarkFontData>>> fetchFontList(String puid) {
        return ApiClient.withBaseUrl(WatermarkApi.BASE_URL).create(WatermarkApi.class).getFontList(puid);
    }

    public LiveData<ApiResult<DataModel>> submitMark(Map<String, Object> params) {
        return ApiClient.withBaseUrl(WatermarkApi.BASE_URL).create(WatermarkApi.class).addAppMark(params);
    }

    public LiveData<WaterMarkUploadResult> uploadFile(LifecycleOwner owner, File file) {
        MutableLiveData<WaterMarkUploadResult> liveData = new MutableLiveData<>();

        CloudDiskUploader.getInstance().upload(file, obj -> {
            // The result is set to 1 with the object id only when the upload status is 1 and data
            // is present. The message is copied whenever the callback object is a Result.
            WaterMarkUploadResult result = new WaterMarkUploadResult();
            try {
                if (obj instanceof Result) {
                    Result uploadResult  = obj;
                    if (uploadResult.getStatus() == 1) {
                        CloudDiskFile1 file2 = (CloudDiskFile1) uploadResult.getData();
                        if (file2 != null) {
                            result.setResult(1);
                            result.setObjectId(file2.getObjectId());
                        }
                    }
                    result.setMessage(uploadResult.getMessage());
                }
            } catch (Throwable e) {
                result.setMessage(ErrorUtils.getErrorMessage(e));
            }

            // postValue lets the uploader call back from any thread.
            liveData.postValue(result);
        });

        return liveData;
    }

}
