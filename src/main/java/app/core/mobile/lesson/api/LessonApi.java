package app.core.mobile.lesson.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * A course's assistants: add a class member as one (role 3, with the member's info as JSON) or remove one.
 */
public interface LessonApi {
    @FormUrlEncoded
    @POST("api/course/assistant/add")
    Call<String> addAssistant(@Field("classId") String classId, @Field("courseId") String courseId, @Field("role") String role,
                              @Field("memberInfo") String memberInfo);

    @FormUrlEncoded
    @POST("api/course/assistant/remove")
    Call<String> removeAssistant(@Field("courseId") String courseId, @Field("puid") String puid);
}
