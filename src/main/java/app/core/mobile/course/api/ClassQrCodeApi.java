/*
 * A Retrofit interface with one GET, whose whole address the caller passes through @Url. It
 * returns a Call that is read as a CourseQrCode.
 */
package app.core.mobile.course.api;

import com.elnoren.mobile.resource.CourseQrCode;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * A class's invite code.
 */
public interface ClassQrCodeApi {
    @GET
    Call<CourseQrCode> getClassInviteCode(@Url String url);
}
