/*
 * Loads data for a URL through a DataService created by ApiClient with a fixed base URL, and
 * forwards each emitted ApiResult to the caller's observer.
 */
package app.attachment.live;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.fanzhou.to.TData;

import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;

public class DataLoader2 {

    public static void loadData(Context context, String url, Observer<ApiResult<TData<String>>> callback) {
        ApiClient.withBaseUrl("https://api.example/")
                .create(DataService.class)
                .load(url)
                .observe((LifecycleOwner) context, new Observer<ApiResult<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TData<String>> apiResult) {
                        // A null callback is allowed, and results are then dropped.
                        if (callback != null) callback.onChanged(apiResult);
                    }
                });
    }
}
