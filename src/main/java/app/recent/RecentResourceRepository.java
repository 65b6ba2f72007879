/*
 * Builds the current user's list of recent resources from the local record store and pushes pin
 * and unpin changes to the server. loadTopResources reads records on a worker thread and puts
 * records with top sign 2 first. It then adds the remaining user records and the recent records,
 * skips entries that fail validation, and drops repeats by cataid and key. The result is delivered
 * through LiveData. updateTopSign sends a fire-and-forget request chosen by the resource's top
 * sign, and the class is reached through a lazily created singleton.
 */
package app.recent;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import base.net.ApiClient;
import base.util.StringUtils;
import app.data.dao.RecentRecordDao;
import recent.records.RecentApi;
import common.json.GsonProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class RecentResourceRepository {
    /**
     * The field is volatile so the double-checked locking in getInstance never hands another
     * thread a reference to a partly constructed object.
     */
    public static volatile RecentResourceRepository instance;

    public static RecentResourceRepository getInstance() {
        if (instance == null) {
            synchronized (RecentResourceRepository.class) {
                if (instance == null) instance = new RecentResourceRepository();
            }
        }
        return instance;
    }

    /**
     * A resource is kept only when its cataid, key and content are all non-empty, and a null
     * resource is rejected.
     */
    public static boolean isValidResource(Resource resource) {
        return resource != null && !StringUtils.isEmpty(resource.getCataid())
                && !StringUtils.isEmpty(resource.getKey()) && !StringUtils.isEmpty(resource.getContent());
    }

    public static boolean isValidLog(ResourceLog log) {
        return log != null && !StringUtils.isEmpty(log.getCataid())
                && !StringUtils.isEmpty(log.getKey()) && !StringUtils.isEmpty(log.getResourceJson());
    }

    /**
     * Used for requests whose outcome is ignored, so a failed call has no effect on local state.
     */
    public static class EmptyCallback<T> implements Callback<T> {
        @Override
        public void onFailure(Call<T> call, Throwable t) {

        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {

        }
    }

    /**
     * Returns at once with an empty LiveData. The list is posted later from a new thread, and an
     * exception part-way still posts whatever was collected by then.
     */
    public LiveData<ArrayList<Resource>> loadTopResources(Context context, int limit) {
        MutableLiveData<ArrayList<Resource>> listMutableLiveData = new MutableLiveData<>();
        // Only the application context is captured by the worker thread, not the caller's context.
        final Context ac = context.getApplicationContext();
        new Thread(() -> {
            ArrayList<Resource> resources = new ArrayList<>();
            try {
                List<ResourceLog> logList = new ArrayList<>();
                String userId = AccountManager.getInstance().getCurrentAccount().getUid();
                List<ResourceLog> userLogList = RecentRecordDao.getInstance(ac).queryRecords(userId, -1);

                //置顶标记为 2 的记录排在最前
                List<ResourceLog> topLogList = new ArrayList<>();
                // Removing through the ListIterator moves the top-sign-2 records out of
                // userLogList without a ConcurrentModificationException.
                ListIterator<ResourceLog> it = userLogList.listIterator();
                while (it.hasNext()) {
                    final ResourceLog l = it.next();
                    if (l.getTopSign() == 2) {
                        topLogList.add(l);
                        it.remove();
                    }
                }
                logList.addAll(topLogList);
                logList.addAll(userLogList);
                // The same resource can come from more than one query. Because the dedup below
                // keeps the first occurrence, a pinned copy wins over a plain recent copy.
                logList.addAll(RecentRecordDao.getInstance(ac).queryRecentRecords(userId, limit));
                for (ResourceLog log : logList) {
                    if (!isValidLog(log)) continue;
                    Gson gson = GsonProvider.getGson();
                    Resource resource = gson.fromJson(log.getResourceJson(), Resource.class);
                    if (!isValidResource(resource)) continue;
                    boolean isExist = false;
                    // This is a linear scan over the collected list, so building n entries costs
                    // O(n²) comparisons.
                    for (Resource res : resources) {
                        isExist = Objects.equals(res.getCataid(), resource.getCataid())
                                && Objects.equals(res.getKey(), resource.getKey());
                        if (isExist) break;
                    }
                    if (isExist) continue;
                    // Any positive top sign becomes 1 and anything else becomes 0, so stored 2
                    // maps to 1.
                    resource.setTopsign(log.getTopSign() > 0 ? 1 : 0);
                    resources.add(resource);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // postValue is used because this runs off the main thread.
            listMutableLiveData.postValue(resources);
        }).start();
        return listMutableLiveData;
    }

    /**
     * Top sign 1 adds the resource as a common-use item and top sign 0 deletes its record. Any
     * other value sends nothing, and a null resource or a blank cataid or key returns early.
     */
    public void updateTopSign(Resource resource, ResourceLog log) {
        try {
            if (resource == null
                    || StringUtils.isBlank(resource.getCataid())
                    || StringUtils.isBlank(resource.getKey())) return;
            if (resource.getTopsign() == 1) {
                String content = "";
                if (log != null) {
                    Gson gson = GsonProvider.getGson();
                    // Content stored in the log's JSON is preferred. The resource's own content is
                    // used only when the log gives none.
                    Resource res = gson.fromJson(log.getResourceJson(), Resource.class);
                    content = res.getContent();
                }
                if (StringUtils.isEmpty(content) && StringUtils.isNotEmpty(resource.getContent())) {
                    content = resource.getContent();
                }

                // If neither source has content, no request is sent for a pinned resource.
                if (StringUtils.isNotEmpty(content)) {
                    RecentApi recentApi = ApiClient.getDefaultClient("http://apps.service.example/").create(RecentApi.class);
                    recentApi.addCommonUseCall(resource.getCataid(), resource.getKey(), content).enqueue(new EmptyCallback<>());
                }
            } else if (resource.getTopsign() == 0) {
                RecentApi recentApi = ApiClient.getDefaultClient("http://apps.service.example/").create(RecentApi.class);
                recentApi.deleteRecordCall(resource.getCataid(), resource.getKey()).enqueue(new EmptyCallback<>());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
