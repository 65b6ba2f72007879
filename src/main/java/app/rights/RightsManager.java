package app.rights;

import android.content.Context;

import com.fanzhou.to.TData;

import app.core.common.json.JsonUtils;
import app.core.common.net.http.HttpClient2;
import app.core.common.task.BackgroundTask;
import app.core.common.task.TaskCallback;
import app.core.common.task.TaskExecutor;
import app.core.ApiUrls;
import app.core.main.base.BaseListAdapter;
import app.core.main.prefs.PreferenceUtils;
import e.p.d.k_2;

import java.lang.reflect.Type;

/**
 * Process-wide holder that fetches the user's rights and stores them in preferences.
 */
public class RightsManager extends BaseListAdapter {
    public static final String RIGHTS_KEY = "rights";
    public static RightsManager instance;

    public RightsManager(Context context) {
        super(context);
    }

    public static RightsManager getInstance(Context context) {
        if (instance == null) {
            // Binds to the application context so the instance does not hold on to an activity.
            instance = new RightsManager(context.getApplicationContext());
        }
        return instance;
    }

    public void loadRights() {
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<k_2>>() {
            @Override
            public TData<k_2> doInBackground() {
                // Any network or parse failure is logged and yields null, and onComplete ignores
                // null.
                try {
                    String resp = HttpClient2.get(ApiUrls.getUserRightsUrl());
                    Type type = new e.p.d.u.a<TData<k_2>>(){}.b();
                    return JsonUtils.fromJson(resp, type);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }).setCallback(new TaskCallback<TData<k_2>>() {
            @Override
            public void onComplete(TData<k_2> t) {
                // Only result code 1 counts as success; any other code leaves the stored rights
                // unchanged.
                if (t != null && t.getResult() == 1) {
                    k_2 json = t.getData();
                    if (json == null) {
                        return;
                    }

                    k_2 rights = json.c("rights");
                    if (rights != null) {
                        // Overwrites whatever value was stored earlier under RIGHTS_KEY.
                        String personRight = rights.d("personRight").q();
                        PreferenceUtils.putString(RightsManager.this.context, RIGHTS_KEY, personRight);
                    }

                    k_2 curUserConfig = json.c("curUserConfig");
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
