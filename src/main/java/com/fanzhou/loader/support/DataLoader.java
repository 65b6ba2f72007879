package com.fanzhou.loader.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.loader.Result;

import app.base.net.http.HttpClient2;

/**
 * Loads the reply of a GET of args "apiUrl" as text (Result.getRawData()); a failed request leaves the text
 * empty and puts the reason in the message. The listener may parse it further on the loader's thread.
 */
public class DataLoader extends AsyncTaskLoader<Result> {
    public interface OnCompleteListener {
        void onCompleteInBackground(Context context, int id, Result result);
    }

    private final Bundle args;
    private OnCompleteListener onCompleteListener;

    public DataLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Result loadInBackground() {
        Result result = new Result();
        try {
            result.setRawData(HttpClient2.get(args.getString("apiUrl")));
        } catch (Exception e) {
            result.setMessage("网络请求失败");
        }
        if (onCompleteListener != null) {
            onCompleteListener.onCompleteInBackground(getContext(), getId(), result);
        }
        return result;
    }
}
