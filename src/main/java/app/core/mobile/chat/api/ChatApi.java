package app.core.mobile.chat.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.chat.bean.DataChatRecord;

import app.core.base.net.ApiResult;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The IM server's chat record (https://im.example/) and file downloads.
 */
public interface ChatApi {
    /** A page of a conversation's messages older than msgTime (0: the newest). */
    @GET("apis/chat/records")
    LiveData<ApiResult<DataChatRecord>> loadChatRecords(@Query("conversationId") String conversationId,
                                                        @Query("msgTime") long msgTime, @Query("pageSize") int pageSize);

    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    /** Adds a sent message to the conversation's record; ext: its attributes as JSON, or null. */
    @FormUrlEncoded
    @POST("apis/chat/record")
    Call<ResponseBody> uploadRecord(@Field("conversationId") String conversationId, @Field("hxMsgId") String hxMsgId,
                                    @Field("msgTime") long msgTime, @Field("content") String content,
                                    @Field("ext") String ext);
}
