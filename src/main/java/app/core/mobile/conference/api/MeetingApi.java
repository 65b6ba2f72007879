/*
 * Exposes the meeting server's endpoints as static methods. Each method builds a new Retrofit
 * Service against BASE_URL, calls one endpoint that returns LiveData, and subscribes to it through
 * observe(). When the caller passes no observer, an empty one is attached in its place, so the
 * LiveData always gets an active observer. The methods give back nothing; results reach the caller
 * only through the observer.
 */
package app.core.mobile.conference.api;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;

import java.util.Map;

import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The online-class server: the meeting's info and tokens, presence and voice marks, the host's options,
 * leaving and removing members, screen-share marks and group discussions. Each call hands its result to
 * the observer (none: the call still runs).
 */
public class MeetingApi {
    /**
     * MeetRecordApi uses the same base address for its recording calls.
     */
    public static final String BASE_URL = "https://meet.example/";

    /**
     * The paths below are relative to BASE_URL. Every method returns LiveData wrapping an
     * ApiResult, so ApiClient has to supply an adapter for that type.
     */
    interface Service {
        @GET("meet/info")
        LiveData<ApiResult<TData<MeetingBean>>> info(@Query("uuid") String uuid, @Query("classId") String classId,
                                                     @Query("channel") String channel, @Query("extra") String extra);

        /**
         * The join and out counts are sent unchanged as query integers.
         */
        @GET("meet/strike/time")
        LiveData<ApiResult<TData<String>>> strikeTime(@Query("meetcode") String meetCode, @Query("meetid") int meetId,
                                                      @Query("createid") String createId, @Query("join") int join, @Query("out") int out);

        @GET("meet/strike/voice")
        LiveData<ApiResult<TData<String>>> strikeVoice(@Query("meetcode") String meetCode, @Query("meetid") int meetId, @Query("level") int level);

        @GET("meet/share")
        LiveData<ApiResult<TData<ContactPersonInfo>>> share(@Query("shareUid") String shareUid, @Query("uuid") String uuid, @Query("isEnd") int isEnd);

        @FormUrlEncoded
        @POST("meet/option")
        LiveData<ApiResult<TData<String>>> option(@Field("puid") String puid, @Field("uuid") String uuid, @Field("key") String key, @Field("value") int value);

        /**
         * Each entry of the map becomes one form field, so the caller decides which fields are
         * sent.
         */
        @FormUrlEncoded
        @POST("meet/end")
        LiveData<ApiResult<TData<String>>> end(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("meet/kick")
        LiveData<ApiResult<TData<String>>> kick(@Field("uuid") String uuid, @Field("puid") String puid, @Field("classId") String classId,
                                                @Field("exitClassChat") int exitClassChat);

        /**
         * groupType is passed unchanged as an integer query value.
         */
        @GET("meet/group/list")
        LiveData<ApiResult<TData<LessonGroupData>>> groups(@Query("uuid") String uuid, @Query("classId") String classId,
                                                            @Query("activityId") String activityId, @Query("groupType") int groupType);

        @FormUrlEncoded
        @POST("meet/group/leave")
        LiveData<ApiResult<TData<String>>> leaveGroup(@Field("uuid") String uuid, @Field("classId") String classId, @Field("activityId") String activityId);
    }

    /**
     * A new Service is built on every call; nothing is cached between calls.
     */
    private static Service service() {
        return ApiClient.withBaseUrl(BASE_URL).create(Service.class);
    }

    private static <T> void observe(LiveData<ApiResult<T>> liveData, Observer<ApiResult<T>> observer) {
        // observeForever is not tied to any lifecycle, so the observer keeps getting every value
        // the LiveData sends later.
        liveData.observeForever(observer != null ? observer : result -> {
        });
    }

    public static void loadMeetingInfo(Context context, String uuid, String classId, String channel, String extra,
                                       Observer<ApiResult<TData<MeetingBean>>> observer) {
        observe(service().info(uuid, classId, channel, extra), observer);
    }

    /**
     * Nothing reports back to the caller; the empty observer only keeps the LiveData active.
     */
    public static void strikeMeetingTime(String meetCode, int meetId, String createId, int join, int out) {
        observe(service().strikeTime(meetCode, meetId, createId, join, out), null);
    }

    public static void strikeVoiceTime(String meetCode, int meetId, int level) {
        observe(service().strikeVoice(meetCode, meetId, level), null);
    }

    /**
     * isEnd is sent unchanged, and the reply carries a ContactPersonInfo to the observer.
     */
    public static void stickShareScreen(String shareUid, String uuid, int isEnd, Observer<ApiResult<TData<ContactPersonInfo>>> observer) {
        observe(service().share(shareUid, uuid, isEnd), observer);
    }

    public static void setMeetingOption(String puid, String uuid, String key, int value, Observer<ApiResult<TData<String>>> observer) {
        observe(service().option(puid, uuid, key, value), observer);
    }

    public static void endMeeting(Map<String, String> params, Observer<ApiResult<TData<String>>> observer) {
        observe(service().end(params), observer);
    }

    /**
     * exitClassChat is sent unchanged as an integer form field.
     */
    public static void kickMember(String uuid, String puid, String classId, int exitClassChat, Observer<ApiResult<TData<String>>> observer) {
        observe(service().kick(uuid, puid, classId, exitClassChat), observer);
    }

    public static void getLessonGroups(String uuid, String classId, String activityId, int groupType,
                                       Observer<ApiResult<TData<LessonGroupData>>> observer) {
        observe(service().groups(uuid, classId, activityId, groupType), observer);
    }

    public static void leaveGroup(String uuid, String classId, String activityId, Observer<ApiResult<TData<String>>> observer) {
        observe(service().leaveGroup(uuid, classId, activityId), observer);
    }
}
