/*
 * Reports a piece of content to a separate report service. The "args" Bundle gives the content's
 * type, id and text, and the user types a reason. The button posts all four as form fields. A
 * reply with result 1 shows a toast and closes the screen with RESULT_OK. Any other reply, or a
 * network failure, only shows a message and leaves the screen open for another try.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.fanzhou.to.TData;

import app.common.util.ToastUtils;
import app.core.base.net.ApiClient;
import app.core.base.ui.BaseActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Reports content: the "args" Bundle names it ("type", "sourceIdstr", "sourceContent"), the user writes why.
 * The report sent, the screen closes with RESULT_OK; the server's refusal is shown.
 */
public class GroupReportActivity extends BaseActivity {
    interface Service {
        @FormUrlEncoded
        @POST("apis/report/addReport")
        Call<TData<String>> report(@Field("type") String type, @Field("sourceIdstr") String sourceId,
                                   @Field("sourceContent") String sourceContent, @Field("reason") String reason);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_report);
        Bundle args = getIntent().getBundleExtra("args");
        EditText reason = findViewById(R.id.et_reason);
        // The client is built on each tap and the reason is read at that moment, so an empty
        // reason is still sent.
        findViewById(R.id.btn_report).setOnClickListener(v -> ApiClient.withBaseUrl("https://report.example/").create(Service.class)
                .report(args.getString("type"), args.getString("sourceIdstr"), args.getString("sourceContent"), reason.getText().toString())
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        TData<String> result = response.body();
                        // result is null when Retrofit has no parsed body, as on a non-2xx HTTP
                        // reply; the HTTP status message is then shown in place of the server's
                        // error.
                        if (result != null && result.getResult() == 1) {
                            ToastUtils.show(GroupReportActivity.this, R.string.report_sent);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.show(GroupReportActivity.this, result != null ? result.getErrorMsg() : response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {
                        ToastUtils.show(GroupReportActivity.this, t.getMessage());
                    }
                }));
    }
}
