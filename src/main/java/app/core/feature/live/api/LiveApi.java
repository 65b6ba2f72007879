package app.core.feature.live.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.live.bean.response.LivePwd;
import com.elnoren.mobile.live.bean.response.PwdVerification;

import app.core.base.net.ApiResult;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 直播接口
 */
public interface LiveApi {
    /** Checks a room's password; the url (relative to the base URL, or absolute) carries the room id and password. */
    @GET
    LiveData<ApiResult<PwdVerification>> getPwdVerification(@Url String url);

    /** Whether the signed-in user needs a password for the room id; from names where the room was opened. */
    @GET("apis/live/getLivePwd")
    LiveData<ApiResult<LivePwd>> getLivePwd(@Query("id") String id, @Query("from") String from);
}
