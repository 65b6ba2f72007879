/*
 * Implements the image-edit watermark source for this app. Picking an image opens the album
 * activity, and the chosen path is read from the first album item in the result. Font lists,
 * uploads and submissions go through the shared WatermarkService, with the current account's puid
 * attached. submitMark converts the raw API result into a DataModel so that failures also reach
 * observers.
 */
package app.watermark;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Intent;

import com.elnoren.imageeditlibrary.watermark.bean.WaterMarkUploadResult;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkData;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFontData;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.common.AlbumItem;

import app.core.base.net.ApiResult;
import app.base.util.StringUtils;
import app.core.imageedit.watermark.WatermarkSource;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatermarkRepository implements WatermarkSource {

    @Override
    public void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        // Limits the album to one selectable image, which is why parseImagePath reads only the
        // first item.
        intent.putExtra("imgMaxSize", 1);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public String parseImagePath(Object obj) {
        try {
            // A non-list object, or a list of another element type, throws inside the try and
            // yields null. An empty or null list also yields null.
            List<AlbumItem> list = (List<AlbumItem>) obj;
            if (list != null && !list.isEmpty()) {
                return list.get(0).getMediaPath();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public LiveData<ApiResult<DataModel<WatermarkFontData>>> loadFontList() {
        Account account = AccountManager.getInstance().getAccount();
        String puid = account.getPuid();
        return WatermarkService.getInstance().fetchFontList(puid);
    }

    @Override
    public LiveData<WaterMarkUploadResult> uploadFile(LifecycleOwner owner, File file) {
        return WatermarkService.getInstance().uploadFile(owner, file);
    }

    @Override
    public LiveData<DataModel> submitMark(LifecycleOwner owner, WatermarkData data) {
        MediatorLiveData<DataModel> mediator = new MediatorLiveData<>();
        Map<String, Object> params = buildParams(data);
        LiveData<ApiResult<DataModel>> source = WatermarkService.getInstance().submitMark(params);
        // The mediator posts one converted value for each emission of the source. As a
        // MediatorLiveData, it only subscribes to the source while it has active observers.
        mediator.addSource(source, result -> {
            // Failed requests post a model with result 0 and the error message, so observers learn
            // of the failure.
            if (result.hasError()) {
                DataModel failed = new DataModel();
                failed.setErrorMsg(result.getMessage());
                mediator.postValue(failed);
                return;
            }
            // On success the server's DataModel is forwarded as it is.
            mediator.postValue(result.data);
        });
        return mediator;
    }

    /**
     * Builds the form fields for addAppMark. The common fields always go in, then either image
     * fields (imgObjectId, scale) or text fields (content, fontsize, fontColor, and fontfamily
     * only when non-empty), then rotation and pos for both kinds. A text mark without a font
     * family gives ten keys; an image mark gives nine.
     */
    private Map<String, Object> buildParams(WatermarkData data1) {
        Map<String, Object> params = new HashMap<>();

        Account account = AccountManager.getInstance().getAccount();
        params.put("puid", account.getPuid());
        params.put("resId", data1.getResId());
        params.put("objectId", data1.getObjectId());
        params.put("tiled", data1.getTiled());
        params.put("opacity", data1.getOpacity());

        if (data1.isImageMark() ) {
            params.put("imgObjectId", data1.getMarkObjectId());
            params.put("scale", data1.getScale());
        } else {
            params.put("content", data1.getContent());
            params.put("fontsize", data1.getFontsize());// 字体大小
            params.put("fontColor", data1.getFontColor());// 字体颜色
            if (StringUtils.isNotEmpty(data1.getFontfamily())) {
                params.put("fontfamily", data1.getFontfamily());
            }
        }

        params.put("rotation", data1.getRotation());
        params.put("pos", data1.getPos());

        return params;
    }

}
