package contact.sync;

import android.content.Context;

import com.fanzhou.to.TMsgList2;
import com.google.gson.reflect.TypeToken;

import app.base.net.http.HttpClient2;
import lib.json.GsonProvider;

/** Reads a TMsgList2 reply of a GET request: null when the request or the parsing fails. */
public class JsonRequestHelper<T> {
    public JsonRequestHelper(Context context) {
    }

    public TMsgList2<T> load(String url, Class<T> cls) {
        try {
            return GsonProvider.getGson().fromJson(HttpClient2.get(url), TypeToken.getParameterized(TMsgList2.class, cls).getType());
        } catch (Exception e) {
            RequestErrorRecorder.getInstance().record(url, e.getMessage());
            return null;
        }
    }
}
