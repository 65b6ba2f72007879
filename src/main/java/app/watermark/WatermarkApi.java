/*
 * Declares the Retrofit endpoints of the watermark service: a GET for the font list by puid and a
 * form-encoded POST that submits a watermark from a field map. Both return results wrapped in
 * LiveData.
 */
package app.watermark;

import android.arch.lifecycle.LiveData;

import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFontData;
import com.elnoren.library.data.DataModel;

import app.core.base.net.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WatermarkApi {

    /**
     * The relative paths below resolve against this base URL, which is why it ends with a slash.
     */
    String BASE_URL = "https://watermark-api.example/";

    // 获取字体列表
    @GET("apis/watermark/getFontList")
    LiveData<ApiResult<DataModel<WatermarkFontData>>> getFontList(@Query("puid") String puid);

    // 提交水印
    @FormUrlEncoded
    @POST("apis/watermark/addAppMark")
    LiveData<ApiResult<DataModel>> addAppMark(@FieldMap Map<String, Object> fields);

}
