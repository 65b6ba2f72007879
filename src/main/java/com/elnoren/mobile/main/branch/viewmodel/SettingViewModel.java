package com.elnoren.mobile.main.branch.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.mobile.main.branch.model.ResponseResult;

import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The settings screens' data: the version of an app on the app server.
 */
public class SettingViewModel extends ViewModel {
    public static final String APPS_URL = "https://apps.example/";

    public interface VersionApi {
        /** result 1 with the version name of the package's latest release under msg. */
        @GET("apis/version/getVersion")
        LiveData<ApiResult<ResponseResult>> getVersion(@Query("packageName") String packageName);
    }

    /** The server's answer for the package; a failed request gives result 0 with the error message. */
    public LiveData<ResponseResult> checkVersion(String packageName) {
        MediatorLiveData<ResponseResult> data = new MediatorLiveData<>();
        LiveData<ApiResult<ResponseResult>> source = ApiClient.withBaseUrl(APPS_URL).create(VersionApi.class).getVersion(packageName);
        data.addSource(source, result -> {
            if (result == null || result.isLoading()) {
                return;
            }
            data.removeSource(source);
            if (result.hasValue()) {
                data.setValue(result.getData());
            } else {
                ResponseResult failed = new ResponseResult();
                failed.setErrorMsg(result.getMessage());
                data.setValue(failed);
            }
        });
        return data;
    }
}
