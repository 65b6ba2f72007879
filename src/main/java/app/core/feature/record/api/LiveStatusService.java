/*
 * Retrofit calls to the live-status endpoints: one sets a stream's status by stream name and video
 * id, and the other reads the status for a stream name.
 */
package app.core.feature.record.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 直播状态接口
 */
public interface LiveStatusService {
    /** Sets the status of the live stream (4: ended). */
    @GET("apis/live/updateStatus")
    Call<String> updateStatus(@Query("streamName") String streamName, @Query("vdoid") String vdoid,
                              @Query("status") int status, @Query("type") int type);

    @GET("apis/live/getStatus")
    Call<com.elnoren.mobile.live.LiveStatus> getStatus(@Query("streamName") String streamName);
}
