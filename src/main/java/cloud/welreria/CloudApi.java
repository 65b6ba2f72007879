package cloud.welreria;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudUploadResponse;
import com.elnoren.mobile.clouddisk.bean.FileCrcResponse;
import com.elnoren.mobile.clouddisk.bean.MoocFileCrcResponse;

import java.util.Map;

import app.core.base.net.ApiResult;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Cloud disk endpoints, relative to UrlConfig.baseUrl (or a mirror's base). A file is first checked by the CRC of
 * its content: content the server already holds is registered by CRC without sending it again (the *ByCrc
 * calls); other files are sent as a multipart form (file, puid, fldid / shareid / fid).
 */
public interface CloudApi {

    @GET("api/crcstatus")
    Call<FileCrcResponse> checkCrc(@Query("puid") String puid, @Query("crc") String crc);

    @GET("api/crcstatus")
    LiveData<ApiResult<FileCrcResponse>> checkFileCrc(@Query("puid") String puid, @Query("crc") String crc);

    @GET
    Call<MoocFileCrcResponse> checkMoocFileCrc(@Url String url, @Query("puid") String puid, @Query("crc") String crc);

    @GET
    LiveData<ApiResult<MoocFileCrcResponse>> checkMoocCrc(@Url String url, @Query("puid") String puid, @Query("crc") String crc);

    @POST("upload/upload")
    Call<String> uploadForm(@QueryMap Map<String, String> params, @Body RequestBody body);

    @POST
    Call<String> uploadForm(@Url String url, @QueryMap Map<String, String> params, @Body RequestBody body);

    @POST
    Call<String> postWithUrl(@Url String url, @Body RequestBody body, @QueryMap Map<String, String> params);

    @POST("upload/upload")
    Call<String> uploadFolder(@Body RequestBody body);

    @POST("upload/upload")
    Call<String> uploadFileWithParams(@Body RequestBody body, @QueryMap Map<String, String> params);

    @POST("upload/share/upload")
    Call<String> upload(@Body RequestBody body);

    @POST("upload/sarepan/upload")
    Call<String> uploadWithFid(@Body RequestBody body);

    @FormUrlEncoded
    @POST("api/uploadByCrc")
    Call<CloudUploadResponse> uploadFileInfo(@Field("puid") String puid, @Field("size") long size, @Field("name") String name,
                                             @Field("time") long time, @Field("crc") String crc);

    @FormUrlEncoded
    @POST("api/uploadByCrc")
    LiveData<ApiResult<CloudUploadResponse>> uploadRecord(@Field("puid") String puid, @Field("size") long size, @Field("name") String name,
                                                          @Field("time") long time, @Field("crc") String crc);

    @FormUrlEncoded
    @POST("api/uploadByCrc")
    LiveData<ApiResult<CloudUploadResponse>> personalUpload(@Field("puid") String puid, @Field("size") long size, @Field("name") String name,
                                                            @Field("filename") String filename, @Field("time") long time,
                                                            @Field("crc") String crc, @Field("fldid") String fldid);

    @FormUrlEncoded
    @POST("api/share/uploadByCrc")
    LiveData<ApiResult<CloudUploadResponse>> folderUpload(@Field("puid") String puid, @Field("shareid") String shareid, @Field("crc") String crc,
                                                          @Field("size") long size, @Field("name") String name, @Field("fldid") String fldid);

    @FormUrlEncoded
    @POST("api/sarepan/uploadByCrc")
    LiveData<ApiResult<CloudUploadResponse>> publicUpload(@Field("puid") String puid, @Field("type") String type, @Field("size") long size,
                                                          @Field("name") String name, @Field("time") long time, @Field("crc") String crc,
                                                          @Field("fldid") String fldid, @Field("fid") String fid);

    /** The files and folders of one folder of the user's disk (fldid, null for the root). */
    @GET("api/getMyDirAndFiles")
    LiveData<ApiResult<CloudBaseResponse>> getMyDirAndFiles(@Query("puid") String puid, @Query("fldid") String fldid);

    @FormUrlEncoded
    @POST("api/saveResource")
    Call<CloudBaseResponse> saveResource(@Field("fldid") String fldid, @Field("puid") String puid, @Field("cataid") String cataid,
                                         @Field("key") String key, @Field("content") String content, @Field("confidential") int confidential);

    @FormUrlEncoded
    @POST("api/share/saveResource")
    Call<CloudBaseResponse> saveSharedResource(@Field("fldid") String fldid, @Field("shareid") String shareid, @Field("puid") String puid,
                                               @Field("cataid") String cataid, @Field("key") String key, @Field("content") String content,
                                               @Field("confidential") int confidential);

    /** Exam evidence: whether the user's disk already holds this content (sent as text); answers with its CRC. */
    @FormUrlEncoded
    @POST("upload/crc")
    Call<FileCrcResponse> getFileCrc(@Field("puid") String puid, @Field("content") String content);

    /** Exam evidence: stores a file whose content the disk already holds, by its CRC. */
    @FormUrlEncoded
    @POST("upload/info")
    Call<CloudUploadResponse> uploadByCrc(@Field("puid") String puid, @Field("size") long size, @Field("name") String name,
                                          @Field("time") long time, @Field("crc") String crc);

    /** Exam evidence: uploads a file (multipart "file" and "puid"), with extra query parameters. */
    @POST("upload/file")
    Call<CloudUploadResponse> uploadFile(@QueryMap Map<String, String> params, @Body MultipartBody body);
}
