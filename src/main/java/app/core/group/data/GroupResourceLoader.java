/*
 * Fetches the first page of a group's resource area and reports it through a four-step listener.
 * onStart is called on the caller's thread, then exactly one of onSuccess or onError, then
 * onComplete; these last two are posted to the main thread. Each of them is given the root folder
 * from FeedbackSdk.rootFolder as the parent of what was loaded.
 */
package app.core.group.data;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.ResourceTopicListFragment;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.base.net.http.HttpClient2;
import app.config.ApiUrls;
import common.task.BackgroundTask;
import common.task.TaskExecutor;
import lib.json.GsonProvider;

/**
 * Loads the resources in the root folder of a group's resource area; the listener hears each step on the main
 * thread.
 */
public class GroupResourceLoader {
    public interface LoadListener {
        void onStart();

        void onSuccess(Resource parent, List<Resource> resources);

        void onError(Resource parent, String message);

        void onComplete();
    }

    /**
     * Results are posted through this handler rather than a task callback, so the listener always
     * hears them on the main looper.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Group group;
    private final Activity activity;

    public GroupResourceLoader(Group group, Account account, Activity activity) {
        this.group = group;
        this.activity = activity;
    }

    public void load(final LoadListener listener) {
        final Resource parent = FeedbackSdk.rootFolder(activity);
        listener.onStart();
        TaskExecutor.getInstance().execute(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                // Stays null when the request or the parsing throws; that null is what selects the
                // network-failure branch below.
                TData<ResourceTopicListFragment.TabResource> reply = null;
                try {
                    reply = GsonProvider.getGson().fromJson(HttpClient2.get(ApiUrls.getGroupResourceUrl(1, group.getId(), -1L, 0)),
                            new TypeToken<TData<ResourceTopicListFragment.TabResource>>() {
                            }.getType());
                } catch (Exception e) {
                    // told below as a failed load
                }
                // Copied into a final variable so the posted lambda can capture it.
                final TData<ResourceTopicListFragment.TabResource> result = reply;
                MAIN.post(() -> {
                    if (result == null) {
                        listener.onError(parent, "网络请求失败");
                    } else if (result.getResult() != 1) {
                        listener.onError(parent, result.getErrorMsg());
                    } else {
                        // A missing data object or list becomes an empty list, so onSuccess never
                        // receives null.
                        List<Resource> list = result.getData() == null ? null : result.getData().getList();
                        listener.onSuccess(parent, list == null ? new ArrayList<Resource>() : list);
                    }
                    // Called after either branch, so a loading indicator can be hidden in one
                    // place.
                    listener.onComplete();
                });
                return null;
            }
        });
    }
}
