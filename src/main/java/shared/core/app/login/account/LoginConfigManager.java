/*
 * A singleton holding the latest sign-in options as LiveData. fetch sends an asynchronous GET on
 * the shared OkHttp client. A successful body is parsed with Gson and posted, so observers of
 * getConfig get it on the main thread. Failed requests and non-2xx replies leave the last value in
 * place.
 */
package shared.core.app.login.account;

import android.arch.lifecycle.MutableLiveData;

import com.elnoren.mobile.study.bean.LoginConfig;
import com.google.gson.Gson;

import java.io.IOException;

import app.core.base.net.ApiClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the sign-in options from the server.
 */
public class LoginConfigManager {
    public static final String CONFIG_URL = "https://passport.example/api/login/config";
    private static final LoginConfigManager INSTANCE = new LoginConfigManager();

    /**
     * This holds null until the first successful fetch, and each later success replaces it.
     */
    private final MutableLiveData<LoginConfig> config = new MutableLiveData<>();

    public static LoginConfigManager getInstance() {
        return INSTANCE;
    }

    public MutableLiveData<LoginConfig> getConfig() {
        return config;
    }

    public void fetch() {
        Request request = new Request.Builder().url(CONFIG_URL).build();
        // enqueue runs the callback on an OkHttp worker thread, which is why postValue is used
        // rather than setValue.
        ApiClient.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful means a status code from 200 to 299.
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it.
                    config.postValue(new Gson().fromJson(response.body().string(), LoginConfig.class));
                } else {
                    // Closing the unread body releases the connection.
                    response.close();
                }
            }
        });
    }
}
