/*
 * Builds the calls declared in MineApi, choosing a base URL for each through ApiClient and
 * returning the LiveData unchanged, so callers observe ApiResult values. Two calls, user
 * statistics and the banner, use ApiClient.builder with a custom ResponseConverter that parses the
 * raw JSON body into the declared type. Besides network calls, it wraps AvatarStore for keyed
 * string caching and runs a ContactManager lookup as a background task. The class keeps no fields,
 * and create is called again on every method invocation.
 */
package app.mine;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Context;

import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.network.ApiException;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.bean.TContactDataList;
import com.elnoren.study.mine.StatisticCount;
import com.elnoren.study.mine.UserStatistic;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TMsg;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.data.contact.ContactManager;
import lib.error.ErrorUtils;
import common.json.JsonUtils;
import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import app.core.base.net.converter.ResponseConverter;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import common.util.EncryptUtils;
import app.base.util.StringUtils;

import java.io.IOException;
import java.util.List;

import retrofit2.http.Query;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineRepository {

    /**
     *
     * @param myPuid myPuid 我的puid
     * @param uid 他的uid
     * @param relationType 关系
     * @param updateTime 排序标记
     * @param pageNo 页数
     * @param pageSize 每页数量
     */
    public LiveData<ApiResult<TContactDataList<ContactPersonInfo>>> getFollowers(String myPuid, String uid,
                                                               int relationType,
                                                               int updateTime, int pageNo,
                                                               int pageSize) {
        // relationType goes out as isfollower, updateTime as topsign, and pageNo as page.
        return ApiClient
                .withBaseUrl(MineApi.learnUrl)
                .create(MineApi.class)
                .getFollowers(myPuid, uid, relationType, updateTime, pageNo, pageSize);
    }


    public LiveData<ApiResult<TDataList<UserFlower>>> getUserTong(String puid, String puids) {
        // MineApi places puids in the POST form body and puid in the query string.
        return ApiClient
                .withBaseUrl(MineApi.flowerUrl)
                .create(MineApi.class)
                .getUserTong(puid, puids);
    }

    /**
     * 获取用户统计数据，取列表中的第一条
     *
     * @param puid
     */
    public LiveData<ApiResult<UserStatistic>> getUserStatistic(String puid) {
        // The converter replaces default parsing. An empty body throws ApiDataEmptyException.
        // Otherwise it reads msg.list and parses only the first element; for example,
        // {"msg":{"list":[{A},{B}]}} yields A.
        return ApiClient
                .builder()
                .converter(new ResponseConverter<UserStatistic>() {
                    @Override
                    public UserStatistic convert(ResponseBody body) throws IOException {
                        // Starts blank, so a body with no msg, no list or an empty list still
                        // returns a non-null UserStatistic.
                        UserStatistic statisticData = new UserStatistic();
                        String json = body.string();
                        if (StringUtils.isEmpty(json)) {
                            throw new ApiDataEmptyException();
                        }
                        try {
                            JSONObject rootObject = new JSONObject(json);
                            JSONObject jsMsg = rootObject.optJSONObject("msg");
                            if (jsMsg != null) {
                                JSONArray listJson = jsMsg.optJSONArray("list");
                                if (listJson != null && listJson.length() > 0) {
                                    JSONObject infoJson = listJson.getJSONObject(0);
                                    statisticData = JsonUtils.fromJson(NBSJSONObjectInstrumentation.toString(infoJson), UserStatistic.class);
                                }
                            }
                        } catch (Exception e) {
                            // Any parse error, including a body that is not JSON, is logged and
                            // rethrown as ApiException with the message from ErrorUtils. The
                            // caller then sees a failure rather than a blank result.
                            e.printStackTrace();
                            throw new ApiException(ErrorUtils.getErrorMessage(e));
                        }
                        return statisticData;
                    }
                })
                .baseUrl(MineApi.learnUrl)
                .create(MineApi.class)
                .getUserStatistic(puid);
    }

    /**
     * 获取用户统计数
     */
    public LiveData<ApiResult<TData<StatisticCount>>> getStatisticCount(String puid,
                                                                 String otherPuid) {
        return ApiClient
                .withBaseUrl(MineApi.statisticUrl)
                .create(MineApi.class)
                .getStatisticCount(puid, otherPuid);
    }

    /**
     * 按 key 保存数据
     *
     * @param context 上下文
     * @param key    关键词
     * @param data   数据
     */
    public void putCache(Context context, String key, String data) {
        // Stores and reads through AvatarStore with the same key for both, so getCache returns
        // what putCache saved under that key.
        AvatarStore.save(context, key, data);
    }

    /**
     * 按 key 读取数据
     *
     * @param context 上下文信息
     * @param key     关键词
     */
    public String getCache(Context context, String key) {
        return AvatarStore.get(context, key);
    }


    /**
     * 获取个人中心广告
     *
     * @param uid uid参数
     */
    public LiveData<ApiResult<Result<String>>> getBanner(String uid) {
        // enccode is uid joined with a fixed suffix and passed through EncryptUtils.encrypt. It is
        // sent together with the plain uid.
        String enccode = EncryptUtils.encrypt(uid + "YOUR_BANNER_SALT");
        return ApiClient
                .builder()
                .converter(new ResponseConverter<Result<String>>() {
                    @Override
                    public Result<String> convert(ResponseBody body) throws IOException {
                        // In the Result, 1 means data holds a usable url; 0 means failure, with
                        // message set.
                        Result<String> result = new Result<>();
                        String json = body.string();
                        if (json != null) {
                            try {
                                JSONObject jsonObj = new JSONObject(json);
                                // Status true with a non-empty url gives result 1 and the url as
                                // data. Status true with an empty url is downgraded to 0 with the
                                // data-empty message. Status false gives 0 with the server's msg;
                                // for example, {"status":false,"msg":"x"} yields result 0 and
                                // message "x".
                                boolean status = jsonObj.optBoolean("status");
                                result.setResult(status ? 1 : 0);
                                if (status) {
                                    String data = jsonObj.optString("url");
                                    if (StringUtils.isEmpty(data)) {
                                        result.setResult(0);
                                        result.setMessage(ErrorUtils.getErrorMessage(new ApiDataEmptyException()));
                                    } else {
                                        result.setData(data);
                                    }
                                } else {
                                    result.setMessage(jsonObj.optString("msg"));
                                }
                            } catch (JSONException e) {
                                // A JSONException is only logged. The Result is returned with
                                // whatever fields were set before the exception.
                                e.printStackTrace();
                            }
                        } else {
                            result.setResult(0);
                            result.setMessage(ErrorUtils.getErrorMessage(new ApiDataEmptyException()));
                        }
                        return result;
                    }
                })
                .baseUrl(MineApi.photoUrl)
                .create(MineApi.class)
                .getBanner(uid, enccode);
    }

    /**
     * 更新用户
     */
    public LiveData<ApiResult<ResponseResult<String>>> updateAuthUser(String myPuid, String fpuid, int signBan) {
        // Routed to userUrl, as are the privacy config, getUser and updateUser.
        return ApiClient
                .withBaseUrl(MineApi.userUrl)
                .create(MineApi.class)
                .updateAuthUser(myPuid, fpuid, signBan);
    }

    /**
     * 异步查詢单位隐私设置
     *
     * @param myPuid 当前用户的puid
     * @param puid  待查看的的puid
     */
    public LiveData<ApiResult<ResponseResult<UserUnit>>> getUserSchoolPrivacyConfig(String myPuid, String puid) {
        return ApiClient
                .withBaseUrl(MineApi.userUrl)
                .create(MineApi.class)
                .getUserSchoolPrivacyConfig(myPuid, puid);
    }

    /**
     * 根据 userid 查询
     */
    public LiveData<ApiResult<ResponseResult<List<UserUnitClass>>>> getPersonByUserId(@Query("userid") String userid) {
        // The @Query annotation has no effect on this ordinary method. The query name userid is
        // applied by MineApi.getPersonByUserId.
        return ApiClient
                .withBaseUrl(MineApi.ucUrl)
                .create(MineApi.class)
                .getPersonByUserId(userid);
    }

    /**
     * 查询个人资料
     */
    public LiveData<ApiResult<TMsg<UserProfile>>> getUser(String myPuid, String puid, String uid) {
        return ApiClient
                .withBaseUrl(MineApi.userUrl)
                .create(MineApi.class)
                .getUser(myPuid, puid, uid);
    }

    /**
     * 查询是否已关注
     */
    public LiveData<ApiResult<ResponseResult<AttentionState>>> isFollower(String followedPuid, String followedUid) {
        // learnUrl serves the follow-related calls: getFollowers, isFollower and setAttention.
        return ApiClient
                .withBaseUrl(MineApi.learnUrl)
                .create(MineApi.class)
                .isFollower(followedPuid, followedUid);
    }

    /**
     * 在后台线程读取 puid 对应的数据
     */
    public LiveData<String> getLocalDataAsync(Context context, String puid) {
        // Returns an empty LiveData at once. The ContactManager lookup runs through TaskExecutor,
        // and its string is posted when it completes. postValue is used because it accepts calls
        // from any thread. If the task fails, onError posts nothing and the LiveData stays empty.
        MediatorLiveData<String> data = new MediatorLiveData<>();
        // The application context is captured, so the background task holds no Activity.
        Context wApplication = context.getApplicationContext();
        TaskExecutor.getInstance()
                .execute(new BackgroundTask<String>() {
                    @Override
                    public String doInBackground() {
                        return ContactManager.getInstance(wApplication).getUserInfo(puid);
                    }
                })
                .setCallback(new TaskCallback<String>() {
                    @Override
                    public void onComplete(String resultValue) {
                        data.postValue(resultValue);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
        return data;
    }

    /**
     * 更新屏蔽用户
     * @param puid 屏蔽者的puid
     * @param psuids  被屏蔽者的puid列表
     * @param status  屏蔽状态
     */
    public LiveData<ApiResult<TMsg<String>>> updateShieldingUser(String puid, String psuids, int status) {
        return ApiClient
                .withBaseUrl(MineApi.groupUrl)
                .create(MineApi.class)
                .updateShieldingUser(puid, psuids, status);
    }

    public LiveData<ApiResult<TDataDynamicList<DynamicDataInfo>>> getNewestNotes(String uid, String puids,
                                                                                          int courseId,
                                                                                          int noteType,
                                                                                          int order,
                                                                                          long updateTime,
                                                                                          int id,
                                                                                          int pageSize) {
        // updateTime and id become paging strings only when positive. For example, updateTime 0
        // and id 57 send index_updateTime "" and index_Id "57". The ints courseId, noteType and
        // order fill type, order and maxW, in that order.
        return ApiClient
                .withBaseUrl(MineApi.groupUrl)
                .create(MineApi.class)
                .getNewestNotes(uid, puids, courseId, noteType, order, updateTime > 0 ? updateTime + "" : "", id > 0 ? id + "" : "", pageSize);
    }

    /**
     * 修改个人资料
     */
    public LiveData<ApiResult<TMsg<UserProfile>>> updateUser(java.util.Map<String, String> fields) {
        // fields go through @FieldMap, so each map entry becomes one form field of the POST body.
        return ApiClient
                .withBaseUrl(MineApi.userUrl)
                .create(MineApi.class)
                .updateUser(fields);
    }

    /**
     * 关注或取消关注
     */
    public LiveData<ApiResult<ResponseResult<String>>> setAttention(String followedPuid, String followedUid, boolean follow) {
        MineApi api = ApiClient.withBaseUrl(MineApi.learnUrl).create(MineApi.class);
        // One MineApi serves both branches. follow true calls addFollower and false calls
        // cancelFollower, both with the same ids.
        return follow ? api.addFollower(followedPuid, followedUid) : api.cancelFollower(followedPuid, followedUid);
    }
}
