package contact.sync;

import android.content.Context;

import com.fanzhou.to.TMsgList;
import com.google.gson.reflect.TypeToken;

import app.base.net.http.HttpClient2;
import lib.json.GsonProvider;

/** Reads a TMsgList reply of a GET request: null when the request or the parsing fails. */
public class TMsgListLoader<T> {
    public TMsgListLoader(Context context) {
    }

    public TMsgList<T> load(String url, Class<T> cls) {
        try {
            return GsonProvider.getGson().fromJson(HttpClient2.get(url), TypeToken.getParameterized(TMsgList.class, cls).getType());
        } catch (Exception e) {
            RequestErrorRecorder.getInstance().record(url, e.getMessage());
            return null;
        }
    }
}
