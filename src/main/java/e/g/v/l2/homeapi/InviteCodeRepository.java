/*
 * Issues the invite-code requests of HomeApi, each against the same base address. queryInviteCode
 * runs a Retrofit Call and reports to a TMsgListLoader. The other methods work with LiveData,
 * either observing it for the caller's lifecycle owner or returning it. Check, verify and recovery
 * build their client with InviteCodeResultParser as the converter, so those bodies are decoded by
 * their result code. Quit and home config use the client's default converter.
 */
package e.g.v.l2.homeapi;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.library.network.ServerException;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.mobile.study.model.Data;
import com.fanzhou.loader.Data1;

import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import app.platform.base.network.converter.TMsgListLoader;
import app.common.util.AppInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 邀请码相关的请求
 */


public class InviteCodeRepository {

    /**
     * Created when the class loads; getInstance simply returns it.
     */
    public static InviteCodeRepository INSTANCE = new InviteCodeRepository();

    public static InviteCodeRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 在首页获取邀请码
     */
    public void queryInviteCode(String uid, TMsgListLoader<Data<InviteCodeData>> callback) {
        ApiClient.withBaseUrl("https://apps.example/").create(HomeApi.class).getHomeConfigByUid(uid)
                .enqueue(new Callback<Data<InviteCodeData>>() {
                    @Override
                    public void onResponse(Call<Data<InviteCodeData>> call, Response<Data<InviteCodeData>> response) {
                        // A 2xx response with an empty body still reaches onResponse, with an
                        // empty Data instead of null. Any other status becomes a ServerException
                        // that carries the HTTP code.
                        if (response.isSuccessful()) {
                            Data<InviteCodeData> result = response.body();
                            if (result == null) {
                                //返回数据有问题
                                result = new Data();
                            }
                            callback.onResponse(result);
                        } else {
                            callback.onFailure(new ServerException(response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<Data<InviteCodeData>> call, Throwable e) {
                        // Network or conversion failures pass the Throwable through unchanged.
                        callback.onFailure(e);
                    }
                });
    }

    /**
     * 检测邀请码
     */
    public void observeInviteCheck(LifecycleOwner owner, String inviteCode, Observer<ApiResult<InviteCodeResult>> result) {
        // The LiveData is observed with the caller's owner, so results are delivered only while
        // that owner is active, per LiveData's rules.
        ApiClient.builder().converter(new InviteCodeResultParser())
                .baseUrl("https://apps.example/")
                .create(HomeApi.class).checkInviteCode(inviteCode)
                .observe(owner, result);
    }

    /**
     * 提交邀请码
     *
     * @param inviteCode 提交的邀请码
     */
    public void observeInviteVerify(LifecycleOwner owner, String inviteCode, int loginId, int completeValue
            , int mustBindHome, Observer<ApiResult<InviteCodeResult>> observerVerifyCode) {
        // Sends the app's versionName along with the code and the caller's flags.
        ApiClient.builder().converter(new InviteCodeResultParser()).baseUrl("https://apps.example/")
                .create(HomeApi.class)
                .verifyInviteCode(inviteCode, loginId, completeValue, mustBindHome, AppInfo.versionName)
                .observe(owner, observerVerifyCode);
    }

    /**
     * 以 recovery 方式验证邀请码
     *
     * @param inviteCode 提交的邀请码
     */
    public LiveData<ApiResult<InviteCodeResult>> recoverInviteCode(String inviteCode) {
        // Same endpoint as the check, with func fixed to "recovery"; the caller must observe the
        // returned LiveData to receive the result.
        return ApiClient.builder().converter(new InviteCodeResultParser()).baseUrl("https://apps.example/")
                .create(HomeApi.class)
                .verifyInviteCodeByFunc(inviteCode, "recovery");
    }

    /**
     * 作废掉某个邀请码
     *
     * @param inviteCode 作废的邀请码
     */
    public void observeQuitInvite(LifecycleOwner lifecycleOwner, String inviteCode, Observer<ApiResult<Data>> observerQuitInvite) {
        ApiClient.withBaseUrl("https://apps.example/").create(HomeApi.class)
                .quitInviteCode(inviteCode)
                .observe(lifecycleOwner, observerQuitInvite);

    }

    /**
     * 获取当前首页的邀请码
     */
    public LiveData<ApiResult<Data1<InviteCodeData>>> getHomeConfigLive() {
        // isDelete is always sent as 1.
        return ApiClient.withBaseUrl("https://apps.example/").create(HomeApi.class).getHomeConfig(1);
    }

}
