/*
 * Builds two one-off API calls that each return LiveData of ApiResult: one checks password
 * verification for a given URL, the other fetches a live session's password data by id and source.
 * Every call builds a fresh client with its own converter, which reads the whole response body as
 * text and maps it to the target class with JsonUtils. The two calls use different base URLs and
 * keep no state between calls.
 */
package live.pwd;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.live.bean.response.LivePwd;
import com.elnoren.mobile.live.bean.response.PwdVerification;

import common.json.JsonUtils;
import app.core.base.net.ApiResult;
import app.core.base.net.ApiClient;
import app.core.base.net.converter.ResponseConverter;
import app.core.feature.live.api.LiveApi;

import java.io.IOException;

import okhttp3.ResponseBody;

public final class LivePwdRequest {
    public static LiveData<ApiResult<PwdVerification>> queryPwdVerification(String url) {
        return ApiClient.builder()
                .converter(new ResponseConverter<PwdVerification>() {
                    @Override
                    public PwdVerification convert(ResponseBody responseBody) throws IOException {
                        // string() reads the entire body into memory and consumes it, so the body
                        // cannot be read a second time.
                        return JsonUtils.fromJson(responseBody.string(), PwdVerification.class);
                    }
                })
                .baseUrl("https://live.vendor.example")
                .create(LiveApi.class)
                .getPwdVerification(url);
    }

    public static LiveData<ApiResult<LivePwd>> queryLivePwd(String id, String from) {
        return ApiClient.builder()
                .converter(new ResponseConverter<LivePwd>() {
                    @Override
                    public LivePwd convert(ResponseBody responseBody) throws IOException {
                        return JsonUtils.fromJson(responseBody.string(), LivePwd.class);
                    }
                })
                .baseUrl("https://zhibo.vendor.example/")
                .create(LiveApi.class)
                .getLivePwd(id, from);
    }
}
