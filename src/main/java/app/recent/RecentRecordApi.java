/*
 * Retrofit interface for the recent-records service. Both calls are form-encoded POSTs: one
 * uploads a user's recent records packed into a single string field, the other fetches up to
 * pageSize records, parsed into Resource objects.
 */
package app.recent;

import com.elnoren.mobile.resource.Resource;
import com.fanzhou.loader.Result;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RecentRecordApi {
    /**
     * Base address for the two relative paths below.
     */
    String baseUrl = "http://recent.example/";

    /**
     * 同步最近记录
     *
     * @param channelList 最近记录列表
     */
    @POST("apis/recent/syncRecord.jspx")
    @FormUrlEncoded
    Call<ResponseBody> syncRecentRecords(@Field("channelList") String channelList);

    /**
     * 拉取最近记录
     *
     * @param pageSize 拉取记录条数
     */
    @POST("apis/recent/getRecord.jspx")
    @FormUrlEncoded
    Call<Result<List<Resource>>> getRecentRecords(@Field("pageSize") int pageSize);
}
