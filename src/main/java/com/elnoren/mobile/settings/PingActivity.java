/*
 * Sends one request to each server in SERVERS when the screen is created, and appends one line per
 * answer to resultView. The requests run side by side on the HTTP client's threads, so lines
 * appear in the order the answers arrive, not in list order. show moves each line onto the UI
 * thread.
 */
package com.elnoren.mobile.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.io.IOException;

import app.core.base.net.ApiClient;
import app.core.base.ui.BaseActivity;
import app.mine.MineApi;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The network check: asks each of the app's servers for an answer and shows, one line each, whether it came and how
 * long it took.
 */
public class PingActivity extends BaseActivity {
    /**
     * Each entry must parse as an HTTP URL, because HttpUrl.get throws on a malformed one and
     * onCreate would then fail.
     */
    private static final String[] SERVERS = {"https://passport.example/", MineApi.userUrl, MineApi.groupUrl};

    public TextView resultView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping);
        setTitle(R.string.ping_title);
        resultView = findViewById(R.id.tv_ping_result);
        for (String server : SERVERS) {
            // The timer starts for each server before its call is enqueued, so the shown time
            // includes queueing and connecting. For example, an answer 250,000,000 ns later shows
            // 250 ms.
            long start = System.nanoTime();
            String host = okhttp3.HttpUrl.get(server).host();
            ApiClient.getHttpClient().newCall(new Request.Builder().url(server).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    show(getString(R.string.ping_failed, host, e.getMessage()));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Only the arrival is measured, and the body is never read. Any status counts
                    // as an answer here, even 404 or 500. Closing the response releases the
                    // connection.
                    response.close();
                    show(getString(R.string.ping_ok, host, (System.nanoTime() - start) / 1000000));
                }
            });
        }
    }

    private void show(String line) {
        // Callbacks come on OkHttp's worker threads, but a TextView may be changed only on the UI
        // thread.
        runOnUiThread(() -> resultView.append(line + "\n"));
    }
}
