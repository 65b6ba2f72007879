/*
 * Saves a bitmap as a JPEG and registers it with the media store on a background thread. It also
 * wraps the video repository's detail, praise and cancel-praise calls for the signed-in account.
 * Each of those three calls reads the account's puid when it is made, so an account must already
 * be available. saveImage returns a new LiveData on every call. The repository calls hand back the
 * repository's own LiveData, mapped in the detail case.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.mainpage2.video.bean.PraiseData;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.study.account.AccountManager;

import lib.core.common.error.ErrorUtils;
import lib.core.common.net.ApiResult;
import lib.core.mobile.home.homeapi.feature.video.repository.VideoRepository;
import lib.tools.storage.ErrorReporter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZhiVideoDetailViewModel extends AndroidViewModel {

    public ZhiVideoDetailViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Returns at once. The thread posts true only after the file is written and the media store
     * insert returns, and posts false if any step throws, including a failed compress.
     */
    public LiveData<Boolean> saveImage(Bitmap bitmap) {
        MutableLiveData<Boolean> saveImageLiveData = new MutableLiveData<>();
        new Thread(()->{
            try {
                File imageParent = ErrorReporter.getInstance().getDir("images");
                if (!imageParent.exists()) {
                    imageParent.mkdirs();
                }
                // The name comes from the current milliseconds, so two saves in the same
                // millisecond target one file; FileOutputStream then truncates and overwrites it.
                File image = new File(imageParent, System.currentTimeMillis() + ".jpg");
                if (!image.exists()) {
                    image.createNewFile();
                }
                try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(image))) {
                    // Quality 100 is the highest JPEG setting. compress reports failure by
                    // returning false rather than throwing, so this check turns that into an
                    // exception and a false result.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream)) {
                        throw new IOException("Bitmap compress failed");
                    }
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // DATA points the new media store row at the file just written. The value returned
                // by insert is not used, so the true result depends only on insert not throwing.
                contentValues.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());
                getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                saveImageLiveData.postValue(true);
            } catch (Throwable e) {
                e.printStackTrace();
                saveImageLiveData.postValue(false);
            }
        }).start();
        return saveImageLiveData;
    }

    public LiveData<DataModel<VideoItem>> loadVideoDetail(String videoId, String auth) {
        String uid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<ApiResult<DataModel<VideoItem>>> remote = VideoRepository.getInstance().loadVideoDetail(uid, videoId, auth);
        // An error result becomes a new DataModel that carries only the error message, so
        // observers always receive a DataModel and read the error from it. Any other result passes
        // its data through unchanged, whatever its state.
        return Transformations.map(remote, input -> {
            if (input.isError()) {
                DataModel<VideoItem> dataModel = new DataModel<>();
                dataModel.setErrorMsg(ErrorUtils.getErrorMessage(input.error));
                return dataModel;
            }
            return input.data;
        });
    }

    public LiveData<ApiResult<DataModel<PraiseData>>> praise(String videoId) {
        String uid = AccountManager.getInstance().getAccount().getPuid();
        return VideoRepository.getInstance().praise(uid, videoId);
    }

    public LiveData<ApiResult<DataModel<PraiseData>>> cancelPraise(String videoId) {
        String uid = AccountManager.getInstance().getAccount().getPuid();
        return VideoRepository.getInstance().cancelPraise(uid, videoId);
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
