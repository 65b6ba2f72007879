package cloud.welreria;

import com.elnoren.mobile.clouddisk.bean.CloudUploadResponse;
import com.elnoren.mobile.clouddisk.bean.FileCrcResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * The cloud disk's upload endpoints.
 */
public interface CloudApi {
    /** Whether the user's disk already holds this content; answers with the content's CRC. */
    @FormUrlEncoded
    @POST("upload/crc")
    Call<FileCrcResponse> checkCrc(@Field("puid") String puid, @Field("content") String content);

    /** Stores a file whose content the disk already holds, by its CRC. */
    @FormUrlEncoded
    @POST("upload/info")
    Call<CloudUploadResponse> uploadFileInfo(@Field("puid") String puid, @Field("size") long size, @Field("name") String name,
                                             @Field("time") long time, @Field("crc") String crc);

    /** Uploads a file (multipart "file" and "puid"), with extra query parameters. */
    @POST("upload/file")
    Call<CloudUploadResponse> uploadFile(@QueryMap Map<String, String> params, @Body MultipartBody body);
}
