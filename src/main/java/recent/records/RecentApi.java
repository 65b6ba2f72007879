/*
 * Declares the Retrofit endpoints that sync a user's recent and common-use records with the
 * server, plus a per-organization app list and a recommendation "disinterest" call. Most record
 * endpoints come in pairs on the same path. One returns a Call for direct execution. The other
 * returns LiveData<ApiResult>, which needs a call adapter able to produce LiveData. Record lists
 * travel as one JSON array string in a single form field, and RecentRemoteRepository builds that
 * string before calling.
 */
package recent.records;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.mainpage2.bean.MicroRecordData;

import app.core.base.net.ApiResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RecentApi {
    /**
     * Default base URL for the record endpoints; RecentRemoteRepository creates getFidApps and
     * disinterest against other base URLs.
     */
    String BASE_URL = "http://apps.host.example/";

    @POST("apis/recent/orderRecord.jspx")
    @FormUrlEncoded
    Call<Boolean> orderRecordsCall(@Field("channelList") String channelList);
    /**
     * LiveData twin of orderRecordsCall on the same path; RecentRemoteRepository gives both a
     * custom converter that turns the body into a Boolean.
     */
    @POST("apis/recent/orderRecord.jspx")
    @FormUrlEncoded
    LiveData<ApiResult<Boolean>> orderRecords(@Field("channelList") String channelList);

    @POST("apis/recent/delRecord.jspx")
    @FormUrlEncoded
    Call<String> deleteRecordCall(@Field("cataid") String cataid, @Field("key") String key);
    @POST("apis/recent/delRecord.jspx")
    @FormUrlEncoded
    LiveData<ApiResult<String>> deleteRecord(@Field("cataid") String cataid, @Field("key") String key);

    @POST("apis/recent/batchDelRecords.jspx")
    @FormUrlEncoded
    Call<DataModel<String>> batchDeleteRecordsCall(@Field("delList") String delList);
    @POST("apis/recent/batchDelRecords.jspx")
    @FormUrlEncoded
    LiveData<ApiResult<DataModel<String>>> batchDeleteRecords(@Field("delList") String delList);

    @POST("apis/recent/addCommonUse.jspx")
    @FormUrlEncoded
    Call<String> addCommonUseCall(@Field("cataid") String cataid, @Field("key") String key,
                                 @Field("content") String content);
    @POST("apis/recent/addCommonUse.jspx")
    @FormUrlEncoded
    LiveData<ApiResult<String>> addCommonUse(@Field("cataid") String cataid, @Field("key") String key,
                                             @Field("content") String content);
    /**
     * Same path as addCommonUse, with an extra top form field that addCommonUseWithTop in
     * RecentRemoteRepository forwards unchanged.
     */
    @POST("apis/recent/addCommonUse.jspx")
    @FormUrlEncoded
    LiveData<ApiResult<String>> addCommonUseWithTop(@Field("cataid") String cataid, @Field("key") String key,
                                                    @Field("content") String content, @Field("top") int top);

    /**
     * Only a Call variant exists for the batch add; addList is a JSON array with cataid, key and
     * content for each record.
     */
    @POST("apis/recent/batchAddCommonUse.jspx")
    @FormUrlEncoded
    Call<DataModel<String>> batchAddCommonUse(@Field("addList") String addList);

    /**
     * enc is computed by RecentRemoteRepository.getFidAppsLive from fid, uid and the current date.
     */
    @GET("appInter/getFidApps")
    LiveData<ApiResult<DataModel<MicroRecordData>>> getFidApps(@Query("fid") String fid,
                                                               @Query("uid") String uid, @Query("enc") String enc, @Query("dwcode") String dwcode);

    /**
     * resourceKey is substituted into the path. sn is signed from type and uid by
     * RecentRemoteRepository.disinterest.
     */
    @GET("api/subject/recommend/disinterest/{resourceKey}")
    LiveData<ApiResult<DataModel<String>>> disinterest(@Path("resourceKey") String resourceKey,
                                                       @Query("uid") String uid, @Query("type") String type, @Query("sn") String sn);

}
