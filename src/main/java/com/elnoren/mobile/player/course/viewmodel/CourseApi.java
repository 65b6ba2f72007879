package com.elnoren.mobile.player.course.viewmodel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The course player's endpoints. Each answers JSON with "result" 1 on success.
 */
public interface CourseApi {
    String BASE_URL = "https://mooc.example/";

    /** The video's lines and the tests placed in it, with each test's state for the user. */
    @GET("ananas/video/info")
    Call<String> getVideoInfo(@Query("objectid") String objectId, @Query("clazzId") String clazzId);

    /** The course's report interval (seconds) and note page. */
    @GET("ananas/course/config")
    Call<String> getCourseConfig(@Query("courseid") String courseId, @Query("clazzId") String clazzId);

    /** The subtitle tracks of the video: [{language, url, default}]. */
    @GET("ananas/video/subtitles")
    Call<String> getSubtitles(@Query("objectid") String objectId);

    /** A progress report, or the same report again by its URL after a failure. */
    @GET
    Call<String> get(@Url String url);
}
