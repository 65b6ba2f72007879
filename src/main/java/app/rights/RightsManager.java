/*
 * Fetches the current user's rights from the server on a background task and stores the
 * "personRight" value in preferences under RIGHTS_KEY. A single shared instance is created lazily
 * from the application context. loadRights runs the request and parses the JSON into a result
 * wrapper. The callback then saves the value only when the result code is 1.
 */
package app.rights;

import android.content.Context;

import com.fanzhou.to.TData;

import common.json.JsonUtils;
import app.base.net.http.HttpClient2;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import app.config.ApiUrls;
import app.main.ui.base.BaseListAdapter;
import common.util.PreferenceUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class RightsManager extends BaseListAdapter {
    public static final String RIGHTS_KEY = "rights";
    public static RightsManager instance;

    public RightsManager(Context context) {
        super(context);
    }

    public static RightsManager getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the shared instance from holding on to an
            // activity.
            instance = new RightsManager(context.getApplicationContext());
        }
        return instance;
    }

    public void loadRights() {
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<JsonObject>>() {
            @Override
            public TData<JsonObject> doInBackground() {
                try {
                    String resp = HttpClient2.get(ApiUrls.getUserRightsUrl());
                    Type type = new TypeToken<TData<JsonObject>>(){}.getType();
                    return JsonUtils.fromJson(resp, type);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any network or parse failure becomes null, which the callback treats as
                    // nothing to store.
                    return null;
                }
            }
        }).setCallback(new TaskCallback<TData<JsonObject>>() {
            @Override
            public void onComplete(TData<JsonObject> t) {
                if (t != null && t.getResult() == 1) {
                    JsonObject json = t.getData();
                    if (json == null) {
                        return;
                    }

                    JsonObject rights = json.getAsJsonObject("rights");
                    // The value is written only when the "rights" object exists and "personRight"
                    // is present and not JSON null. Otherwise the previously stored value is left
                    // as it was.
                    if (rights != null && rights.has("personRight") && !rights.get("personRight").isJsonNull()) {
                        String personRight = rights.get("personRight").getAsString();
                        PreferenceUtils.putString(RightsManager.this.context, RIGHTS_KEY, personRight);
                    }

                    JsonObject curUserConfig = json.getAsJsonObject("curUserConfig");
                    if (curUserConfig == null) {
                        return;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }
}
