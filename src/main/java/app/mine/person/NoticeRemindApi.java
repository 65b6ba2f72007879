/*
 * Reads and writes two per-user reminder settings through a Retrofit service on NOTICE_URL. Every
 * public method sends its call through enqueue, which hands the callback either the server's body
 * or a fresh ResponseResult carrying only the error message. The notice detail calls also copy a
 * successful state into NoticeSettingsStore, both its static flag and the saved preference, before
 * the callback runs.
 */
package app.mine.person;

import android.content.Context;

import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.WXNoticeResult;
import com.elnoren.study.account.AccountManager;

import app.core.base.net.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The signed-in user's notice reminder settings on the notice server: notice details and WeChat reminders.
 * Callbacks come on the main thread; a failed request gives result 0 with the error message.
 */
public class NoticeRemindApi {
    public static final String NOTICE_URL = "https://notice.example/";

    public interface RemindResultCallback {
        void onResult(ResponseResult result);
    }

    /**
     * All four endpoints are GETs, setters included; setNoticeDetail(1) requests
     * apis/remind/setNoticeDetail?state=1 under NOTICE_URL.
     */
    interface Service {
        /** data: 1 when notice details are shown. */
        @GET("apis/remind/getNoticeDetail")
        Call<ResponseResult<Integer>> getNoticeDetail();

        @GET("apis/remind/setNoticeDetail")
        Call<ResponseResult<Integer>> setNoticeDetail(@Query("state") int state);

        @GET("apis/remind/getWxRemind")
        Call<ResponseResult<WXNoticeResult>> getWxRemind();

        @GET("apis/remind/setWxRemind")
        Call<ResponseResult<WXNoticeResult>> setWxRemind(@Query("state") int state);
    }

    private final Service service = ApiClient.withBaseUrl(NOTICE_URL).create(Service.class);

    /** Reads the notice detail setting and keeps it in NoticeSettingsStore. */
    public void fetchDisturbSetting(Context context, RemindResultCallback callback) {
        enqueue(service.getNoticeDetail(), result -> {
            // The raw ResponseResult forces the cast to Integer; a reply whose result is not 1, or
            // that has no data, leaves the stored setting as it was.
            if (result.getResult() == 1 && result.getData() != null) {
                keepNoticeDetail(context, (Integer) result.getData());
            }
            callback.onResult(result);
        });
    }

    public void fetchWxNoticeData(RemindResultCallback callback) {
        enqueue(service.getWxRemind(), callback);
    }

    /** state 1 on, 0 off. */
    public void updateWxRemind(int state, RemindResultCallback callback) {
        enqueue(service.setWxRemind(state), callback);
    }

    /** state 1 shows notice details, 0 hides them; kept in NoticeSettingsStore once the server took it. */
    public void updateNoticeDetail(Context context, int state, RemindResultCallback callback) {
        enqueue(service.setNoticeDetail(state), result -> {
            if (result.getResult() == 1) {
                // The state that was sent, not any value in the reply, is what gets stored.
                keepNoticeDetail(context, state);
            }
            callback.onResult(result);
        });
    }

    /**
     * The key is the prefix plus the signed-in uid, so uid 42 is saved under notice_detail_42; an
     * account must be signed in, as getAccount is dereferenced here.
     */
    private static void keepNoticeDetail(Context context, int state) {
        NoticeSettingsStore.noticeDetailFlag = state;
        NoticeSettingsStore.saveSetting(context, NoticeSettingsStore.noticeDetailKeyPrefix
                + AccountManager.getInstance().getAccount().getUid(), state);
    }

    private static <T> void enqueue(Call<ResponseResult<T>> call, RemindResultCallback callback) {
        call.enqueue(new Callback<ResponseResult<T>>() {
            @Override
            public void onResponse(Call<ResponseResult<T>> call, Response<ResponseResult<T>> response) {
                // A non-2xx reply or an empty body both end here as a failure carrying the HTTP
                // status message, so the callback always gets a non-null result.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onResult(response.body());
                } else {
                    callback.onResult(failed(response.message()));
                }
            }

            @Override
            public void onFailure(Call<ResponseResult<T>> call, Throwable t) {
                callback.onResult(failed(t.getMessage()));
            }
        });
    }

    /**
     * Only the error message is set; every other field keeps the ResponseResult defaults.
     */
    private static ResponseResult failed(String message) {
        ResponseResult result = new ResponseResult();
        result.setErrorMsg(message);
        return result;
    }
}
