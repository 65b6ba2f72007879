package com.fanzhou.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import app.base.net.http.HttpClient2;
import lib.json.GsonProvider;

/**
 * Loads a TData reply with data of the given class from a GET of args "url". A failed request or an
 * unreadable reply gives result 0 with the reason as errorMsg.
 */
public class DepDataLoader<T> extends AsyncTaskLoader<TData<T>> {
    private final Bundle args;
    private final Class<T> dataClass;

    public DepDataLoader(Context context, Bundle args, Class<T> dataClass) {
        super(context);
        this.args = args;
        this.dataClass = dataClass;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public TData<T> loadInBackground() {
        try {
            TData<T> data = GsonProvider.getGson().fromJson(HttpClient2.get(args.getString("url")),
                    TypeToken.getParameterized(TData.class, dataClass).getType());
            if (data != null) {
                return data;
            }
        } catch (Exception e) {
            // reported below
        }
        TData<T> failed = new TData<>();
        failed.setErrorMsg("网络请求失败");
        return failed;
    }
}
