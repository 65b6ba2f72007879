/*
 * Keeps recent-use records in step between the local store and the server. If local records exist,
 * sync uploads them first. Once the server confirms with result 1, the local records are cleared
 * and the remote list is fetched. With no local records, the remote list is fetched directly. A
 * fetched list with result 1 replaces the user's local records in server order, then triggers a
 * web view refresh and posts a RecordRefreshEvent. Heavy work runs through TaskExecutor, and
 * network and task failures are ignored apart from printed stack traces.
 */
package app.recent;

import android.content.Context;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.recent.RecentResourceUploadItem;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.fanzhou.loader.Result;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.core.common.base.AppContext;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import app.core.base.net.ApiClient;
import app.core.base.net.converter.ResponseConverter;
import app.base.util.StringUtils;
import app.resource.db.RecentRecordDao;
import app.stats.ResourceTracker;
import app.home.api.events.RecordRefreshEvent;
import common.async.AsyncCallback;
import lib.json.GsonProvider;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ResourceSyncManager {
    /**
     * The instance is created eagerly when the class loads, so getInstance needs no locking.
     */
    public static final ResourceSyncManager instance = new ResourceSyncManager();

    public static ResourceSyncManager getInstance() {
        return instance;
    }

    /**
     * ResourceTracker.init runs before the local check. Any exception from the check or from
     * starting either path is printed and the sync stops.
     */
    public void sync(Context context) {
        try {
            ResourceTracker.init();
            if (RecentRecordManager.getInstance().hasRecords(context)) {
                uploadLocalLogs(context);
            } else {
                fetchRemoteResources(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步客户端缓存的使用记录到服务端，并加载服务端数据
     */
    public void uploadLocalLogs(Context context) {
        // The loaded result is cast to ArrayList<ResourceLog>, so the callback relies on
        // loadRecords delivering that type.
        RecentRecordManager.getInstance().loadRecords(context, new AsyncCallback() {
            @Override
            public void onPostExecute(Object result) {
                ArrayList<ResourceLog> logs = (ArrayList<ResourceLog>) result;
                // With nothing to upload, records are cleared and the method returns without
                // calling the server or fetching the remote list.
                if (logs.isEmpty()) {
                    RecentRecordManager.getInstance().clearAllRecords(context);
                    return;
                }
                ArrayList<RecentResourceUploadItem> items = new ArrayList<>();
                TaskExecutor.getInstance().wrap(new BackgroundTask<String>() {
                    @Override
                    public String doInBackground() {
                        for (int i = 0; i < logs.size(); i++) {
                            ResourceLog log = logs.get(i);
                            if (log != null) {
                                // Each log's stored JSON is turned back into a Resource. Null logs
                                // and logs whose JSON yields null are skipped.
                                Resource resource = GsonProvider.getGson().fromJson(log.getResourceJson(), Resource.class);
                                if (resource != null) {
                                    RecentResourceUploadItem item = new RecentResourceUploadItem();
                                    item.setCataid(resource.getCataid());
                                    //来自群聊
                                    if (StringUtils.isEqual(resource.getCataid(), "100000013")) {
                                        // For this cataid the content holds a Group as JSON, and
                                        // the key sent is the group's bbsid rather than the
                                        // resource key. Empty content or an unparseable group
                                        // skips the record entirely.
                                        String groupJson = resource.getContent();
                                        if (StringUtils.isEmpty(groupJson)) continue;
                                        Gson gson = GsonProvider.getGson();
                                        Group group = gson.fromJson(groupJson, Group.class);
                                        if (group == null) continue;
                                        item.setKey(group.getBbsid());
                                    } else {
                                        item.setKey(resource.getKey());
                                    }
                                    item.setCataName(resource.getCataName());
                                    item.setContent(resource.getContent());
                                    // The top sign is copied as stored, so a value of 2 goes up
                                    // unchanged.
                                    item.setTopsign(log.getTopSign());
                                    item.setUid(log.getUserId());
                                    items.add(item);
                                }
                            }
                        }
                        // If every record was skipped, this is an empty JSON array, and it is
                        // still submitted.
                        return GsonProvider.getGson().toJson(items);
                    }
                }).subscribe(new TaskCallback<String>() {
                    @Override
                    public void onComplete(String logsJson) {
                        // Upload starts only after the background conversion completes. onError
                        // does nothing, so local records stay in place for the next sync.
                        submitLogs(context, logsJson);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
            }
        });
    }

    /**
     * 远程获取服务端数据
     */
    public void fetchRemoteResources(Context context) {
        // A custom converter turns the raw body into a Result through parseResourceList. A null
        // body becomes a fresh Result with nothing set.
        ApiClient.builder().converter(new ResponseConverter<Result<List<Resource>>>() {
            @Override
            public Result<List<Resource>> convert(ResponseBody body) throws IOException {
                return body != null ? parseResourceList(body.string()) : new Result<>();
            }
        }).baseUrl("http://apps.service.example/")
                .create(RecentRecordApi.class)
                .getRecentRecords(0)
                .enqueue(new Callback<Result<List<Resource>>>() {
                    @Override
                    public void onResponse(Call<Result<List<Resource>>> call, Response<Result<List<Resource>>> response) {
                        try {
                            if (response.isSuccessful()) {
                                Result<List<Resource>> result = response.body();
                                // Only a body with result 1 is stored. Any other result, an
                                // unsuccessful HTTP status or a null body leaves local records
                                // untouched.
                                if (result != null && result.getResult() == 1) {
                                    storeResourceLogs(result.getData());
                                }
                            }
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<Result<List<Resource>>> call, Throwable t) {

                    }
                });
    }

    /**
     * Local records are cleared only after the server answers with a result field of 1. An empty
     * body, other JSON, a parse error or a network failure keeps them for a later retry.
     */
    private void submitLogs(Context context, String logsJson) {
        ApiClient.withBaseUrl("http://apps.service.example/").create(RecentRecordApi.class)
                .syncRecentRecords(logsJson)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            if (body == null) return;
                            try {
                                String result = body.string();
                                if (StringUtils.isEmpty(result)) return;
                                JSONObject jo = new JSONObject(result);
                                if (jo.optInt("result") == 1) {
                                    //同步成功
                                    RecentRecordManager.getInstance().clearAllRecords(context);
                                    // Records are cleared before fetching, so a later sync finds
                                    // nothing local and does not upload the same records again.
                                    fetchRemoteResources(context);
                                }
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    /**
     * 解析远程数据
     */
    private Result<List<Resource>> parseResourceList(String json) {
        // Reads the result field, which optInt makes 0 when missing, and parses list only when it
        // is 1. For example, {"result":1,"list":[...]} gives data, while {"result":0} leaves data
        // unset. Malformed JSON is printed and yields the Result as built so far.
        Result<List<Resource>> result = new Result<>();
        if (StringUtils.isNotEmpty(json)) {
            try {
                JSONObject jo = new JSONObject(json);
                int res = jo.optInt("result");
                result.setResult(res);
                if (res == 1) {
                    String listJsonStr = jo.optString("list");
                    Gson gson = GsonProvider.getGson();
                    // The anonymous TypeToken subclass keeps the generic List<Resource> type,
                    // which Gson needs to build Resource elements instead of maps.
                    Type type = new TypeToken<List<Resource>>() {
                    }.getType();
                    List<Resource> lists = gson.fromJson(listJsonStr, type);
                    result.setData(lists);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 本地存储远程数据
     */
    private void storeResourceLogs(List<Resource> logs) {
        // Called with the result's data, which may be null when the list was missing. Null or
        // empty input returns without clearing anything.
        if (logs == null || logs.isEmpty()) return;
        Context context = AppContext.getInstance().getContext();
        final RecentRecordDao recentRecordDao = RecentRecordDao.getInstance(context);
        TaskExecutor.getInstance().wrap(() -> {
            List<ResourceLog> resourceLogs = new ArrayList<>();
            for (int i = 0, len = logs.size(); i < len; i++) {
                Resource resource = logs.get(i);
                if (resource != null) {
                    ResourceLog log = RecentRecordManager.toResourceLog(context, resource);
                    if (log != null) {
                        // The order number is the item's index in the server list. Skipped items
                        // leave gaps, so if item 1 is null the stored orders are 0 and 2.
                        log.setOrderNumber(i);
                        resourceLogs.add(log);
                    }
                }
            }
            // Clearing first means the server list replaces the user's records instead of merging
            // with them. Both steps run on the background task.
            RecentRecordManager.getInstance().clearUserRecords(context);
            RecentRecordManager.getInstance().saveRecordList(context, resourceLogs);
            return null;
        }).subscribe(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                // These steps run only after the records are saved, so the refresh and the event
                // listeners read the new list.
                WebViewerUtil.getInstance().setRefreshType(2);
                WebViewerUtil.getInstance().refresh();

                //获取到远程常用数据后直接刷新页面
                EventBus.getDefault().post(new RecordRefreshEvent(true));
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    //已废弃，空实现
    @Deprecated
    public void onLegacyEvent(String legacyAction, String legacyData) {
    }
}
