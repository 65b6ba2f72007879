/*
 * A lazily created singleton that holds one Retrofit Service, built once against MeetingApi's base
 * address, for the class's cloud recording. Each method forwards its arguments to one POST form
 * endpoint and returns the LiveData without observing it, so the caller must subscribe. Only start
 * yields a MeetRecordData. The query, stop and mark calls take the same id, resourceId and sid
 * triple.
 */
package app.core.mobile.conference.record;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.conferencesw.bean.MeetRecordData;
import com.fanzhou.to.TData;

import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import app.core.mobile.conference.api.MeetingApi;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Cloud recording of the online class: start, check that it still runs, stop, and mark who is shared.
 */
public class MeetRecordApi {
    /**
     * Stays null until the first getInstance call.
     */
    private static MeetRecordApi instance;
    /**
     * Built once per instance, unlike MeetingApi, which builds a new Service for every call.
     */
    private final Service service = ApiClient.withBaseUrl(MeetingApi.BASE_URL).create(Service.class);

    interface Service {
        @FormUrlEncoded
        @POST("meet/record/start")
        LiveData<ApiResult<TData<MeetRecordData>>> start(@Field("puid") String puid, @Field("uuid") String uuid, @Field("sharePuid") String sharePuid);

        @FormUrlEncoded
        @POST("meet/record/query")
        LiveData<ApiResult<TData<String>>> query(@Field("puid") String puid, @Field("uuid") String uuid, @Field("id") String id,
                                                 @Field("resourceId") String resourceId, @Field("sid") String sid);

        @FormUrlEncoded
        @POST("meet/record/stop")
        LiveData<ApiResult<TData<String>>> stop(@Field("puid") String puid, @Field("uuid") String uuid, @Field("id") String id,
                                                @Field("resourceId") String resourceId, @Field("sid") String sid);

        @FormUrlEncoded
        @POST("meet/record/mark")
        LiveData<ApiResult<TData<String>>> mark(@Field("puid") String puid, @Field("uuid") String uuid, @Field("id") String id,
                                                @Field("resourceId") String resourceId, @Field("sid") String sid,
                                                @Field("uid") String uid, @Field("flag") String flag);
    }

    /**
     * Synchronized, so two threads racing here cannot create two instances.
     */
    public static synchronized MeetRecordApi getInstance() {
        if (instance == null) {
            instance = new MeetRecordApi();
        }
        return instance;
    }

    public LiveData<ApiResult<TData<MeetRecordData>>> startRecord(String puid, String uuid, String sharePuid) {
        return service.start(puid, uuid, sharePuid);
    }

    public LiveData<ApiResult<TData<String>>> queryRecord(String puid, String uuid, String id, String resourceId, String sid) {
        return service.query(puid, uuid, id, resourceId, sid);
    }

    public LiveData<ApiResult<TData<String>>> stopRecord(String puid, String uuid, String id, String resourceId, String sid) {
        return service.stop(puid, uuid, id, resourceId, sid);
    }

    /**
     * uid and flag are sent unchanged as strings.
     */
    public LiveData<ApiResult<TData<String>>> markRecord(String puid, String uuid, String id, String resourceId, String sid, String uid, String flag) {
        return service.mark(puid, uuid, id, resourceId, sid, uid, flag);
    }
}
