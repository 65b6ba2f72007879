/*
 * Retrofit declarations for user-related endpoints: statistics, followers and follow state, notes,
 * profiles, flower counts, shielding, school privacy and a banner. Every method returns LiveData
 * holding an ApiResult, so callers observe the response instead of blocking on it. The interface
 * does not pick a base URL. MineRepository pairs each call with one of the constants below through
 * ApiClient, and for two endpoints it also supplies its own body converter.
 */
package app.mine;

import android.arch.lifecycle.LiveData;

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

import java.util.List;
import java.util.Map;

import app.core.base.net.ApiResult;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MineApi {
    /**
     * Base URLs that MineRepository passes to ApiClient for each call. The relative path in each
     * annotation, such as apis/user/getUser, resolves against the base chosen there.
     */
    String testUserUrl = "http://testuser.api.example/";
    String flowerUrl = "https://flower.api.example/";
    String learnUrl = "https://learn.api.example/";
    String statisticUrl = "https://statistic.api.example/";
    String photoUrl = "https://photo.api.example";
    String userUrl = "https://user.api.example/";
    String groupUrl = "https://group.api.example/";
    String ucUrl = "https://uc.api.example/";

    /**
     * MineRepository reads this endpoint through its own converter, which keeps only the first
     * entry of msg.list. The declared UserStatistic is therefore the converted result, not the raw
     * JSON shape.
     */
    @GET("apis/stat/getUserStatistic")
    LiveData<ApiResult<UserStatistic>> getUserStatistic(@Query("puid") String puid);

    /**
     * MineRepository sends this to statisticUrl. Both puid and otherPuid go as query parameters,
     * and the count comes back wrapped in TData.
     */
    @GET("apis/statistic/getUserStatistic")
    LiveData<ApiResult<TData<StatisticCount>>> getStatisticCount(@Query("puid") String puid, @Query("otherPuid") String otherPuid);

    /**
     * The int status goes out under the query name sign_ban. MineRepository passes its signBan
     * argument here unchanged.
     */
    @GET("apis/user/updateAuthUser2")
    LiveData<ApiResult<ResponseResult<String>>> updateAuthUser(@Query("puid") String puid,
                                                                     @Query("fpuid") String fpuid,
                                                                     @Query("sign_ban") int status);

    /**
     * Paged by page and pageSize. MineRepository sends its relationType as isfollower and its
     * updateTime argument as topsign.
     */
    @GET("v2apis/friend/getFollowers")
    LiveData<ApiResult<TContactDataList<ContactPersonInfo>>> getFollowers(@Query("puid") String puid,
                                                                          @Query("uid") String uid,
                                                                          @Query("isfollower") int status,
                                                                          @Query("topsign") int topsign,
                                                                          @Query("page") int page,
                                                                          @Query("pageSize") int pageSize);

    /**
     * Paging uses index_updateTime and index_Id, both sent as strings. MineRepository sends empty
     * strings for them when its numeric values are not positive.
     */
    @GET("apis/activity/getNewestNote3")
    LiveData<ApiResult<TDataDynamicList<DynamicDataInfo>>> getNewestNotes(@Query("puid") String puid,
                                                                          @Query("puids") String puids,
                                                                          @Query("type") int type,
                                                                          @Query("order") int order,
                                                                          @Query("maxW") int maxW,
                                                                          // 分页参数
                                                                          @Query("index_updateTime") String updateTime,
                                                                          @Query("index_Id") String indexId,
                                                                          @Query("pageSize") int pageSize);

    /**
     * Sends myPuid together with the target's puid and uid. The profile arrives inside TMsg.
     */
    @GET("apis/user/getUser")
    LiveData<ApiResult<TMsg<UserProfile>>> getUser(@Query("myPuid") String myPuid,
                                                          @Query("puid") String puid,
                                                          @Query("uid") String uid);

    /**
     * MineRepository routes only this call to ucUrl. The response holds a list of UserUnitClass.
     */
    @GET("apis/user/getpersonbyuserid")
    LiveData<ApiResult<ResponseResult<List<UserUnitClass>>>> getPersonByUserId(@Query("userid") String userId);

    @FormUrlEncoded
    @POST("apis/flower/getUserTong")
    LiveData<ApiResult<TDataList<UserFlower>>> getUserTong(@Query("puid") String puid, @Field("puids") String puids);

    /**
     * MineRepository routes this to groupUrl. psuids is passed as one string and status as an int.
     */
    @GET("apis/user/updateShieldingUser")
    LiveData<ApiResult<TMsg<String>>> updateShieldingUser(@Query("puid") String puid,
                                                                    @Query("psuids") String psuids,
                                                                    @Query("status") int status);

    @GET("v2apis/friend/isFollower")
    LiveData<ApiResult<ResponseResult<AttentionState>>> isFollower(@Query("followedPuid") String followedPuid,
                                                                      @Query("followedUid") String followedUid);

    /**
     * Takes myPuid and the puid being looked at. MineRepository routes it to userUrl.
     */
    @GET("apis/school/getUserSchoolPrivacyConfig")
    LiveData<ApiResult<ResponseResult<UserUnit>>> getUserSchoolPrivacyConfig(@Query("myPuid") String myPuid,
                                                                               @Query("puid") String puid);

    /**
     * MineRepository computes enccode from uid. A custom converter there turns the JSON reply into
     * a Result whose data is the url.
     */
    @GET("bannerApi.do")
    LiveData<ApiResult<Result<String>>> getBanner(@Query("uid") String uid,
                                                        @Query("enccode") String encCode);

    /** Changes fields of the signed-in user's profile (name, sex, dept). */
    @FormUrlEncoded
    @POST("apis/user/updateUser")
    LiveData<ApiResult<TMsg<UserProfile>>> updateUser(@FieldMap Map<String, String> fields);

    /**
     * addFollower and cancelFollower take the same two parameters. MineRepository.setAttention
     * picks one of them by a boolean.
     */
    @GET("v2apis/friend/addFollower")
    LiveData<ApiResult<ResponseResult<String>>> addFollower(@Query("followedPuid") String followedPuid,
                                                            @Query("followedUid") String followedUid);

    @GET("v2apis/friend/cancelFollower")
    LiveData<ApiResult<ResponseResult<String>>> cancelFollower(@Query("followedPuid") String followedPuid,
                                                               @Query("followedUid") String followedUid);
}
