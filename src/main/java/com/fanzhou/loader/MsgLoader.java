/*
 * Runs a GET on the loader's background thread and turns the body into a TMsg of the given type
 * with the app's Gson.
 */
package com.fanzhou.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.to.TMsg;
import com.google.gson.reflect.TypeToken;

import app.base.net.http.HttpClient2;
import lib.json.GsonProvider;

/**
 * Loads the reply {result, msg: T, errorMsg} of a GET of args "url".
 */
public class MsgLoader<T> extends AsyncTaskLoader<TMsg<T>> {
    private final Bundle args;
    private final Class<T> type;

    public MsgLoader(Context context, Bundle args, Class<T> type) {
        super(context);
        this.args = args;
        this.type = type;
    }

    @Override
    protected void onStartLoading() {
        // Loads again each time the loader starts, since nothing here keeps a delivered result.
        forceLoad();
    }

    @Override
    public TMsg<T> loadInBackground() {
        try {
            return GsonProvider.getGson().fromJson(HttpClient2.get(args.getString("url")),
                    TypeToken.getParameterized(TMsg.class, type).getType());
        } catch (Exception e) {
            // Any error returns an empty TMsg. Its result is 0 because int fields default to 0, so
            // callers see a failure with a null errorMsg.
            return new TMsg<>();
        }
    }
}
