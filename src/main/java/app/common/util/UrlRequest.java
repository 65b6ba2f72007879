package app.common.util;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import app.base.net.http.HttpClient2;
import common.task.BackgroundTask;
import common.task.TaskExecutor;
import lib.json.GsonProvider;

/**
 * A GET of a full URL in the background; the reply ({"result":..,"errorMsg":..}) is posted to the returned
 * LiveData, null when the request failed.
 */
public class UrlRequest {
    public static LiveData<TData<String>> get(final String url) {
        final MutableLiveData<TData<String>> result = new MutableLiveData<>();
        TaskExecutor.getInstance().wrap(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                TData<String> data = null;
                try {
                    data = GsonProvider.getGson().fromJson(HttpClient2.get(url), new TypeToken<TData<String>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result.postValue(data);
                return null;
            }
        }).execute();
        return result;
    }
}
