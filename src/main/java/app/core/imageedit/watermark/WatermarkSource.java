package app.core.imageedit.watermark;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;

import com.elnoren.imageeditlibrary.watermark.bean.WaterMarkUploadResult;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkData;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFontData;
import com.elnoren.library.data.DataModel;

import java.io.File;

import app.core.base.net.ApiResult;

/**
 * What the watermark editor needs from the app: an image picker, the fonts, uploads and submitting a mark.
 */
public interface WatermarkSource {
    void pickImage(Activity activity, int requestCode);

    String parseImagePath(Object obj);

    LiveData<ApiResult<DataModel<WatermarkFontData>>> loadFontList();

    LiveData<WaterMarkUploadResult> uploadFile(LifecycleOwner owner, File file);

    LiveData<DataModel> submitMark(LifecycleOwner owner, WatermarkData data);
}
