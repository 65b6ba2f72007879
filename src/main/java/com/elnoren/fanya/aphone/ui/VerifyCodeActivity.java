/*
 * Runs two OkHttp requests through one helper: on open it downloads the code image and decodes it
 * into codeView, and on submit it posts the typed code as a form. Both replies arrive on an OkHttp
 * worker thread, so each handler reads the body there and switches to the UI thread before
 * touching views or finishing. Network errors, and any exception a handler throws while reading
 * the body, end in a toast with the message.
 */
package com.elnoren.fanya.aphone.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.course.VerificationHelper;

import org.json.JSONObject;

import java.io.IOException;

import app.common.util.ToastUtils;
import app.core.base.net.ApiClient;
import app.core.base.ui.BaseActivity;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The server's code check: shows why ("description") and the code picture ("imgUrl"); the code typed is sent to
 * the unlock form ("path") as the field "name". The server unlocks: the requests that met the demand are sent again
 * (VerificationHelper) and the screen closes with RESULT_OK; a wrong code is shown.
 */
public class VerifyCodeActivity extends BaseActivity {
    private ImageView codeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);
        ((TextView) findViewById(R.id.tv_description)).setText(getIntent().getStringExtra("description"));
        codeView = findViewById(R.id.iv_code);
        EditText input = findViewById(R.id.et_code);
        loadCode();
        // The target URL and the field name both come from the intent, so the form posts name =
        // typed text to path; the text is read at click time.
        findViewById(R.id.btn_submit).setOnClickListener(v -> request(new Request.Builder().url(getIntent().getStringExtra("path"))
                .post(new FormBody.Builder().add(getIntent().getStringExtra("name"), input.getText().toString()).build()).build(), body -> {
            JSONObject result = new JSONObject(new String(body, "UTF-8"));
            runOnUiThread(() -> {
                // optInt gives 0 when result is missing or not a number, so only an explicit 1
                // counts as unlocked.
                if (result.optInt("result") == 1) {
                    VerificationHelper.getInstance().verified();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.show(this, result.optString("errorMsg"));
                }
            });
        }));
    }

    private void loadCode() {
        request(new Request.Builder().url(getIntent().getStringExtra("imgUrl")).build(),
                body -> runOnUiThread(() -> codeView.setImageBitmap(BitmapFactory.decodeByteArray(body, 0, body.length))));
    }

    /**
     * Lets a handler throw, for example a JSONException, so request can send it down the failure
     * path.
     */
    private interface BodyHandler {
        void handle(byte[] body) throws Exception;
    }

    private void request(Request request, BodyHandler handler) {
        ApiClient.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> ToastUtils.show(VerifyCodeActivity.this, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    handler.handle(response.body().bytes());
                } catch (Exception e) {
                    // Handler errors are wrapped so they reach the same toast as network failures.
                    onFailure(call, new IOException(e));
                }
            }
        });
    }
}
