package app.watermark;

import android.arch.lifecycle.LiveData;

import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFontData;
import com.elnoren.library.data.DataModel;

import app.core.common.net.ApiResult;

import java.util.Map;

import o.r.d_2;
import o.r.e_2;
import o.r.f_2;
import o.r.o_2;
import o.r.t;

/**
 * Endpoints resolved against BASE_URL; each call delivers its result through LiveData.
 */
public interface WatermarkApi {

    /**
     * The relative endpoint paths below are appended to this base.
     */
    String BASE_URL = "https://watermark-api.example/";

    // 获取字体列表
    @f_2("apis/watermark/getFontList")
    LiveData<ApiResult<DataModel<WatermarkFontData>>> getFontList(@t("puid") String puid);

    // 提交水印
    @e_2
    @o_2("apis/watermark/addAppMark")
    LiveData<ApiResult<DataModel>> addAppMark(@d_2 Map<String, Object> fields);

}
