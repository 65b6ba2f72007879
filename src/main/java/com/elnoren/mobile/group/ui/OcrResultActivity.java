/*
 * Shows a photo, sends it to an OCR service and lets the user edit the recognised text before
 * returning it. The file comes from the "uri" extra. One rotation is worked out and used both to
 * turn the preview and as the service's rotate query. The reply's text fills the edit box. The
 * done button packs the uri and the box's current text into a JCameraResult in OCR mode and
 * finishes with RESULT_OK, whether or not recognition has answered.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.fanzhou.to.TData;

import java.io.File;
import java.util.Collections;

import app.common.util.ToastUtils;
import app.core.base.net.ApiClient;
import app.core.base.ui.BaseActivity;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The text of a photo taken for OCR ("uri"; a photo that is not "isVertical" is turned by 360 - "angle"): the OCR
 * service reads it, the user may correct it, and it goes back as the camera's result (JCameraActivity.MODE_OCR).
 */
public class OcrResultActivity extends BaseActivity {
    /**
     * A multipart POST with the image as part "file" and the rotation as a query parameter.
     */
    interface Service {
        @Multipart
        @POST("apis/ocr/recognize")
        Call<TData<String>> recognize(@Part MultipartBody.Part file, @Query("rotate") int rotate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_result);
        Uri uri = getIntent().getParcelableExtra("uri");
        // A vertical photo is not turned, and vertical is assumed when the extra is missing.
        // Otherwise the turn is 360 minus angle: angle 90 gives 270, and angle 0 gives 360, one
        // full turn.
        int rotate = getIntent().getBooleanExtra("isVertical", true) ? 0 : 360 - getIntent().getIntExtra("angle", 0);
        // The uri's path is used directly as a file on disk, both to decode the preview and to
        // upload, so the uri must name a readable file.
        File file = new File(uri.getPath());
        ImageView image = findViewById(R.id.iv_image);
        image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        image.setRotation(rotate);
        EditText text = findViewById(R.id.et_result);
        // The request starts at once. On failure a toast shows and the box stays as it was, so the
        // user can type the text instead.
        ApiClient.withBaseUrl("https://ocr.example/").create(Service.class)
                .recognize(MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file)), rotate)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        TData<String> result = response.body();
                        if (result != null && result.getResult() == 1) {
                            text.setText(result.getData());
                        } else {
                            ToastUtils.show(OcrResultActivity.this, result != null ? result.getErrorMsg() : response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {
                        ToastUtils.show(OcrResultActivity.this, t.getMessage());
                    }
                });
        // The text is read when the button is tapped, so any corrections made after recognition
        // are what goes back.
        findViewById(R.id.btn_done).setOnClickListener(v -> {
            JCameraResult cameraResult = new JCameraResult();
            cameraResult.setOptMode(JCameraActivity.MODE_OCR);
            cameraResult.setImageUris(Collections.singletonList(uri));
            cameraResult.setOcrResult(text.getText().toString());
            setResult(RESULT_OK, new Intent().putExtra("data", cameraResult));
            finish();
        });
    }
}
