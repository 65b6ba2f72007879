package e.g.v.a0.m;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 聊天服务接口
 */
public interface ChatApi {
    /** The RTC app id and token for the user in the channel: {"result":1,"msg":{"rtc_appid","rtc_video_token"}}. */
    @GET("apis/rtc/getRtcToken")
    Call<String> getRtcToken(@Query("puid") String puid, @Query("channelName") String channelName);
}
