/*
 * Declares the Retrofit endpoints behind the home screen: banners and recommended ads, site type,
 * invite codes, recommendation history and feeds, channels, browsing reports, notes, praise and
 * activities. Each method returns either a Retrofit Call, which the caller runs with enqueue as
 * InviteCodeRepository does, or a LiveData of ApiResult, which depends on a LiveData call adapter
 * in the client that creates the interface. getHomeConfigByUid and getHomeConfig share one path,
 * and checkInviteCode, verifyInviteCode and verifyInviteCodeByFunc share another; they differ only
 * in the query parameters sent. POST methods that send @Field or @FieldMap are marked
 * @FormUrlEncoded, as Retrofit requires.
 */
package e.g.v.l2.homeapi;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.mobile.study.home.config.bean.BannerBean;
import com.elnoren.mobile.study.home.config.bean.MicroConfig;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelData;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelTypes;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.mobile.study.home.mainpage2.active.bean.ActiveListData;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveTab;
import com.elnoren.mobile.study.model.Data;
import com.fanzhou.loader.Data1;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;

import app.core.base.net.ApiResult;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/***
 * 首页接口
 */
public interface HomeApi {

    String HOME_YD_URL = "https://home-yd.example/";
    /**
     * Same kind of host as HOME_YD_URL, but with the http scheme instead of https.
     */
    String HOME_HTTP_URL = "http://home.yd.example/";
    String RELT_URL = "https://relt1.example/";
    /**
     * Uses the http scheme, unlike REC2_URL and the other https bases.
     */
    String REC_URL = "http://rec.example/";
    String COMMEND_URL = "https://commendyd.example/";
    /**
     * Has no trailing slash, but with an empty path the URL resolves to the root "/", so relative
     * endpoint paths still resolve from the host root.
     */
    String GUANLI_URL = "https://guanli.example";
    String REC2_URL = "https://rec2.example/";
    String DATA_URL = "https://data-xxt.example/";
    String NOTE_URL = "https://noteyd.example/";
    /**
     * A separate host from REC2_URL; nothing in this interface chooses between them.
     */
    String REC2DEV_URL = "https://rec2dev.example/";
    String APPS_WH_URL = "https://appswh.example/";

    /**
     * 获取轮播广告配置
     */
    @GET("apis/banner/getConfigInfoForClient")
    LiveData<ApiResult<Result<List<BannerBean>>>> getBanners();

    /**
     * 获取推荐广告配置
     **/
    @GET("apis/data/getAdsRecommend")
    LiveData<ApiResult<RecommendAdsData>> getAdsRecommend();

    /**
     * 获取站点类型配置
     */
    @FormUrlEncoded
    @POST("siteInter/getSiteType")
    Call<DataModel<MicroConfig>> getSiteType(@Field("fid") String fid);


    /**
     * 获取邀请码
     */
    @GET("apis/right/getHomeConfigByUid.jspx")
    Call<Data<InviteCodeData>> getHomeConfigByUid(@Query("uid") String uid);

    /**
     * 获取当前的邀请码
     */
    @GET("apis/right/getHomeConfigByUid.jspx")
    LiveData<ApiResult<Data1<InviteCodeData>>> getHomeConfig(@Query("isDelete") int isDelete);

    /**
     * 检查邀请码
     */
    @GET("apis/right/verifyIncode.jspx")
    LiveData<ApiResult<InviteCodeResult>> checkInviteCode(@Query("invitecode") String invitecode);

    /**
     * 验证并提交邀请码
     */
    @GET("apis/right/verifyIncode.jspx")
    LiveData<ApiResult<InviteCodeResult>> verifyInviteCode(@Query("invitecode") String invitecode, @Query("loginId") int loginId, @Query("completeValue") int completeValue, @Query("mustBindHome") int mustBindHome, @Query("version") String version);

    /***
     * 按功能验证邀请码
     */
    @GET("apis/right/verifyIncode.jspx")
    LiveData<ApiResult<InviteCodeResult>> verifyInviteCodeByFunc(@Query("invitecode") String invitecode, @Query("func") String func);

    /**
     * 作废邀请码
     */
    @GET("apis/right/quitIncode.jspx")
    LiveData<ApiResult<Data>> quitInviteCode(@Query("invitecode") String invitecode);

    /**
     * 获取推荐历史
     */
    @GET("api/v1/recommend/resource/history")
    LiveData<ApiResult<RecommendResponse>> getRecentRecommendHistory(@Query("page") int page, @Query("size") int size, @Query("source") String source, @Query("uid") String uid, @Query("sn") String sn);

    /**
     * 上报浏览记录
     */
    @GET("analysis/recommend")
    LiveData<ApiResult<String>> sendRecommendAnalysis(@Query("u") String uid, @Query("rid") String rid, @Query("tab") int tab, @Query("enc") String sn);

    /**
     * 批量上报浏览记录
     */
    @GET("analysis/recommends")
    LiveData<ApiResult<String>> analysisRecommends(@Query("u") String uid, @Query("rids") String rids, @Query("tab") int tab, @Query("enc") String sn);

    /**
     * 推荐频道的列表
     */
    @GET("api/v1/recommend/channel/list")
    LiveData<ApiResult<ResponseData<ChannelData>>> getRecommendChannelList(@Query("uid") String uid, @Query("source") String source, @Query("timestamp") long timestamp, @Query("sn") String sn);

    /**
     * 推荐频道的树
     */
    @GET("api/v1/channel/treeDatas")
    LiveData<ApiResult<ResponseData<ChannelTypes>>> getChannelTree(@Query("uid") String uid, @Query("source") String source, @Query("timestamp") long timestamp, @Query("sn") String sn);

    /**
     * 设置频道的排序
     */
    @FormUrlEncoded
    @POST("api/v1/channel/setChannelSort")
    LiveData<ApiResult<DataModel<String>>> setChannelSort(@Field("source") String source, @Field("uid") String uid, @Field("channelSort") String channelSort);

    /**
     * 获取频道的内容
     */
    @GET("api/v1/channel/getResources")
    LiveData<ApiResult<RecommendResponse>> getChannelResources(@Query("uid") String uid, @Query("page") int page,
                                                               @Query("size") int size, @Query("channelId") int channelId,
                                                               @Query("sort") String sort, @Query("source") String source,
                                                               @Query("timestamp") long timestamp, @Query("sn") String sn);

    /**
     * 获取首页推荐的内容
     */
    @GET("api/v1/recommend/home")
    LiveData<ApiResult<RecommendResponse>> getHomeRecommends(@Query("uid") String uid, @Query("page") int page,
                                                             @Query("refresh") int refresh, @Query("source") String source,
                                                             @Query("timestamp") long timestamp, @Query("index") int index,
                                                             @Query("channel") int channel, @Query("sn") String sn);

    /**
     * 对首页推荐内容标记不感兴趣
     */
    @GET("api/v1/recommend/disinterest")
    LiveData<ApiResult<ResponseData>> disinterestRecommend(@Query("uid") String uid, @Query("type") int type, @Query("id") String id, @Query("sn") String sn);

    /**
     * 获取推荐的时间戳标记
     */
    @GET("api/v1/recommend/timestamp")
    LiveData<ApiResult<ResponseData<RefreshData>>> getRecommendTimestamp(@Query("uid") String uid, @Query("timestamp") long timestamp, @Query("sn") String sn);

    /**
     * 保存笔记到笔记本
     */
    @FormUrlEncoded
    @POST("apis/note/createNote")
    LiveData<ApiResult<DataModel<String>>> createNote(@Field("cid") String notebookCid, @Field("title") String title, @Field("content") String content);

    /********************************************点赞、取消点赞服务 start *********************************************/

    /***
     * 点赞
     */
    @GET("apis/praise/addNotePraise")
    LiveData<ApiResult<TData<PraiseResult>>> addNotePraise(@Query("relationId") String sourceId, @Query("puid") String puid);

    /***
     * 取消点赞
     */
    @GET("apis/praise/cancelNotePraise")
    LiveData<ApiResult<TData<PraiseResult>>> cancelNotePraise(@Query("relationId") String sourceId, @Query("puid") String puid);

    /********************************************点赞、取消点赞服务 end *********************************************/


    /**
     * 获取活动的tab
     */
    @FormUrlEncoded
    @POST("apis/activity/getActivityType")
    LiveData<ApiResult<Data1<List<MainActiveTab>>>> getActivityTypes(@Field("puid") String puid);

    /**
     * 获取活动列表
     */
    @FormUrlEncoded
    @POST("apis/activity/getActivityList")
    LiveData<ApiResult<Data1<ActiveListData>>> getActivityList(@FieldMap Map<String, String> params);

    /**
     * 按完整地址获取字符串列表
     *
     * @param path 全部地址
     */
    @GET
    LiveData<ApiResult<List<String>>> fetchUrlList(@Url String path);

}
