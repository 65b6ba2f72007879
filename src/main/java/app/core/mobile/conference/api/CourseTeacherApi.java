package app.core.mobile.conference.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.conferencesw.bean.CourseTeacherData;
import com.fanzhou.to.TData;

import app.core.base.net.ApiResult;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The teachers of a meeting's course (on the meeting server).
 */
public interface CourseTeacherApi {
    @GET("meet/course/teachers")
    LiveData<ApiResult<TData<CourseTeacherData>>> getCourseTeachers(@Query("courseId") String courseId);
}
