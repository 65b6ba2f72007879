/*
 * Fetches the notices from the notice server with an asynchronous Retrofit call and fills a plain
 * list adapter once the reply arrives. Each notice becomes one two-line entry. A reply without a
 * body, a reply whose result is not 1, and a failed call each end in a toast instead.
 */
package com.elnoren.mobile.message.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.fanzhou.to.TData;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ToastUtils;
import app.core.base.net.ApiClient;
import app.core.base.ui.BaseActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;

/**
 * The message center: the notices sent to me, newest first, each with the name of its sender.
 */
public class MessageCenterActivity extends BaseActivity {
    interface Service {
        @GET("apis/notice/getNotices")
        Call<TData<List<Notice>>> getNotices();
    }

    /**
     * Only title and uname are read, as the two lines of an entry.
     */
    static class Notice {
        String title;
        String uname;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        setTitle(R.string.message_center);
        List<String> lines = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines);
        ((ListView) findViewById(R.id.lv_message)).setAdapter(adapter);
        ApiClient.withBaseUrl("https://notice.example/").create(Service.class).getNotices()
                .enqueue(new Callback<TData<List<Notice>>>() {
                    @Override
                    public void onResponse(Call<TData<List<Notice>>> call, Response<TData<List<Notice>>> response) {
                        // Retrofit gives a null body for a non-2xx response, and in that case the
                        // HTTP status message is shown.
                        TData<List<Notice>> result = response.body();
                        if (result == null || result.getResult() != 1) {
                            ToastUtils.show(MessageCenterActivity.this, result != null ? result.getErrorMsg() : response.message());
                            return;
                        }
                        for (Notice notice : result.getData()) {
                            // For example, title "Exam" from uname "admin" shows as "Exam" above
                            // "admin"; a null field prints as "null".
                            lines.add(notice.title + "\n" + notice.uname);
                        }
                        // Retrofit on Android delivers callbacks on the main thread, so the
                        // adapter is updated here directly.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<TData<List<Notice>>> call, Throwable t) {
                        ToastUtils.show(MessageCenterActivity.this, t.getMessage());
                    }
                });
    }
}
