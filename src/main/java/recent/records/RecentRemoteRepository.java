/*
 * Syncs the user's recent and common-use records with the server and loads server-side app lists
 * by wrapping the RecentApi endpoints. Record lists are serialized into JSON array strings before
 * being posted as form fields: toKeyJson writes key and cataid, and toFullJson adds content. The
 * order and disinterest calls install their own ResponseConverter, which reads the raw body and
 * maps a result or status flag into the return value. loadFidApps chains two LiveData sources
 * through a MediatorLiveData: first the network response, then a background conversion of the
 * returned micro records into ResourceLog entries.
 */
package recent.records;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage2.bean.MicroRecordData;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import app.recent.RecentRecordManager;
import app.core.common.base.AppContext;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import app.core.base.net.converter.ResponseConverter;
import app.base.util.StringUtils;
import common.util.EncryptUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class RecentRemoteRepository {
    public volatile static RecentRemoteRepository instance;
    /**
     * Plain text that disinterest signs, with type first and then uid.
     */
    public static final String QUERY_FORMAT = "type=%s&uid=%s";

    /**
     * Creates the shared instance on first use. The field is volatile, so the unlocked first check
     * cannot see a partly built object.
     */
    public static RecentRemoteRepository getInstance() {
        if (instance == null) {
            synchronized (RecentRemoteRepository.class) {
                if (instance == null) {
                    instance = new RecentRemoteRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<ApiResult<String>> deleteRecord(ResourceLog log) {
        RecentApi api = ApiClient.withBaseUrl(RecentApi.BASE_URL).create(RecentApi.class);
        // Only the log's cataid and key are sent; its Resource is not needed here.
        return api.deleteRecord(log.getCataid(), log.getKey());
    }

    public LiveData<ApiResult<DataModel<String>>> batchDeleteRecords(List<ResourceLog> logList) {
        // A null or empty list becomes an empty string, which is still posted as delList.
        String delList = toKeyJson(logList);
        RecentApi api = ApiClient.withBaseUrl(RecentApi.BASE_URL).create(RecentApi.class);
        return api.batchDeleteRecords(delList);
    }

    public Call<DataModel<String>> deleteRecordsCall(List<ResourceLog> logList) {
        String delList = toKeyJson(logList);
        RecentApi api = ApiClient.withBaseUrl(RecentApi.BASE_URL).create(RecentApi.class);
        return api.batchDeleteRecordsCall(delList);
    }

    public LiveData<ApiResult<String>> addCommonUse(ResourceLog log) {
        // Uses the attached Resource's cataid, key and content rather than the log's own fields,
        // so the log must carry a Resource (filterRecords attaches one) or this throws a
        // NullPointerException.
        Resource resource = log.getResource();
        RecentApi api = ApiClient.withBaseUrl(RecentApi.BASE_URL).create(RecentApi.class);
        return api.addCommonUse(resource.getCataid(), resource.getKey(), resource.getContent());
    }

    public LiveData<ApiResult<String>> addCommonUseWithTop(ResourceLog log, int top) {
        Resource resource = log.getResource();
        RecentApi api = ApiClient.withBaseUrl(RecentApi.BASE_URL).create(RecentApi.class);
        return api.addCommonUseWithTop(resource.getCataid(), resource.getKey(), resource.getContent(), top);
    }

    public Call<DataModel<String>> batchAddCommonUse(List<ResourceLog> logList) {
        // content comes from each log's Resource, so every log in the list needs one attached.
        String addList = toFullJson(logList);
        RecentApi api = ApiClient.withBaseUrl(RecentApi.BASE_URL).create(RecentApi.class);
        return api.batchAddCommonUse(addList);
    }

    public LiveData<ApiResult<Boolean>> orderRecords(List<ResourceLog> logList) {
        // Channel order on the server follows logList order, with one key and cataid object per
        // record.
        String channelList = toKeyJson(logList);
        return ApiClient.builder()
                .converter(new ResponseConverter<Boolean>() {
                    @Override
                    public Boolean convert(ResponseBody body) throws IOException {
                        return isSuccessResponse(body.string());
                    }
                })
                .baseUrl(RecentApi.BASE_URL)
                .create(RecentApi.class)
                .orderRecords(channelList);
    }

    public Call<Boolean> orderRecordsCall(List<ResourceLog> logList) {
        // Same request and converter as orderRecords, returned as a Call for direct execution.
        String channelList = toKeyJson(logList);
        return ApiClient.builder()
                .converter(new ResponseConverter<Boolean>() {
                    @Override
                    public Boolean convert(ResponseBody body) throws IOException {
                        return isSuccessResponse(body.string());
                    }
                })
                .baseUrl(RecentApi.BASE_URL)
                .create(RecentApi.class)
                .orderRecordsCall(channelList);
    }

    /**
     * Writes each log as an object with key and cataid, in list order. A null value is left out of
     * its object, because JSONObject.put with null removes the name.
     */
    private String toKeyJson(List<ResourceLog> logList) {
        if (logList == null || logList.isEmpty()) {
            return "";
        }
        try {
            JSONArray jArray = new JSONArray();
            for (ResourceLog log : logList) {
                JSONObject jObj = new JSONObject();
                jObj.put("key", log.getKey());
                jObj.put("cataid", log.getCataid());
                jArray.put(jObj);
            }
            return NBSJSONArrayInstrumentation.toString(jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Like toKeyJson, but each object also carries the Resource's content, so log.getResource()
     * must not be null.
     */
    private String toFullJson(List<ResourceLog> logList) {
        if (logList == null || logList.isEmpty()) {
            return "";
        }
        try {
            JSONArray jArray = new JSONArray();
            for (ResourceLog log : logList) {
                JSONObject jObj = new JSONObject();
                jObj.put("cataid", log.getCataid());
                jObj.put("key", log.getKey());
                jObj.put("content", log.getResource().getContent());
                jArray.put(jObj);
            }
            return NBSJSONArrayInstrumentation.toString(jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * True only for non-empty JSON whose result field is the integer 1. optInt gives 0 for a
     * missing field, so a body of {} yields false.
     */
    private boolean isSuccessResponse(String data) {
        boolean ret = false;
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jObj = new JSONObject(data);
                ret = jObj.optInt("result") == 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Parameter order here is uid then fid, while getFidAppsLive takes fid first.
     */
    public LiveData<DataModel<List<ResourceLog>>> loadFidApps(String uid, String fid, String dwcode) {
        MediatorLiveData<DataModel<List<ResourceLog>>> liveData = new MediatorLiveData<>();
        LiveData<ApiResult<DataModel<MicroRecordData>>> recordSource = getFidAppsLive(fid, uid, dwcode);
        liveData.addSource(recordSource, new Observer<ApiResult<DataModel<MicroRecordData>>>() {
            @Override
            public void onChanged(ApiResult<DataModel<MicroRecordData>> response) {
                // Loading states are ignored. The source is removed at the first final state, so a
                // later emission cannot post a second result.
                if (response.isLoading()) {
                    return;
                }
                liveData.removeSource(recordSource);

                DataModel<List<ResourceLog>> result = new DataModel<>();
                // Success needs a successful ApiResult with a body whose result is 1. Then the
                // micro records are converted, and the posted model gets result 1 and the
                // converted list.
                if (response.isSuccess() && response.getData() != null && response.getData().getResult() == 1) {
                    result.setResult(1);
                    MicroRecordData data = response.getData().getData();
                    LiveData<List<ResourceLog>> converted = convertMicroRecords(data);
                    liveData.addSource(converted, new Observer<List<ResourceLog>>() {
                        @Override
                        public void onChanged(List<ResourceLog> logs) {
                            // convertMicroRecords posts one list on each of its paths, so the
                            // source is removed after its first value.
                            liveData.removeSource(converted);
                            result.setData(logs);
                            liveData.postValue(result);
                        }
                    });
                    // Returning here skips the fall-through post, so the success result is posted
                    // only once the conversion finishes.
                    return;
                }
                // On failure the model is posted without data, and the message is copied only when
                // the ApiResult is in an error state.
                if (response.isError()) {
                    result.setErrorMsg(response.getMessage());
                }
                liveData.postValue(result);
            }
        });
        return liveData;
    }

    public LiveData<ApiResult<DataModel<MicroRecordData>>> getFidAppsLive(String fid, String uid, String dwcode) {
        // today is formatted as yyyy-MM-dd in the device's default time zone, so enc changes at
        // local midnight. enc is the encrypted string fid + uid + today + encKey, upper-cased.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String encKey = "ENC_SALT_PLACEHOLDER";
        String enc = EncryptUtils.encrypt(fid + uid + today + encKey).toUpperCase();
        // This endpoint has its own HTTPS base URL instead of RecentApi.BASE_URL.
        RecentApi api = ApiClient.withBaseUrl("https://v1.host.example/").create(RecentApi.class);
        return api.getFidApps(fid, uid, enc, dwcode);
    }

    private LiveData<List<ResourceLog>> convertMicroRecords(MicroRecordData data) {
        MutableLiveData<List<ResourceLog>> liveData = new MutableLiveData<>();
        // Null data or an empty list posts an empty list right away, so the mediator in
        // loadFidApps still completes.
        if (data == null || data.getList() == null || data.getList().isEmpty()) {
            liveData.postValue(new ArrayList<>());
            return liveData;
        }
        final List<MicroRecordData.MicroRecord> list = data.getList();
        Context context = AppContext.getInstance().getContext();
        // Runs on the task executor. Each classify group becomes a header log with cataid
        // ID_MICRO_RECORD_CLASSIFY carrying the group's id and name, followed by its apps
        // converted by toResourceLog, with null conversions skipped. E.g. group G1 with apps a and
        // b, plus group G2 with none, gives [G1, a, b, G2].
        TaskExecutor.getInstance().wrap(() -> {
            List<ResourceLog> ret = new ArrayList<>();
            for (MicroRecordData.MicroRecord record : list) {
                ResourceLog classifyLog = new ResourceLog();
                classifyLog.setCataid("ID_MICRO_RECORD_CLASSIFY");
                classifyLog.setKey(record.getClassifyId());
                Resource resource = new Resource();
                resource.setCataid("ID_MICRO_RECORD_CLASSIFY");
                resource.setKey(record.getClassifyId());
                resource.setCataName(record.getClassifyName());
                classifyLog.setResource(resource);
                ret.add(classifyLog);
                List<Resource> appList = record.getAppList();
                if (appList != null) {
                    for (Resource r : appList) {
                        ResourceLog log = RecentRecordManager.toResourceLog(context, r);
                        if (log != null) {
                            ret.add(log);
                        }
                    }
                }
            }
            return ret;
        }).subscribe(new TaskCallback<List<ResourceLog>>() {
            @Override
            public void onComplete(List<ResourceLog> result) {
                liveData.postValue(result);
            }

            // A failed conversion still posts an empty list, so loadFidApps posts its result
            // instead of waiting.
            @Override
            public void onError(Throwable error) {
                liveData.postValue(new ArrayList<>());
            }
        });
        return liveData;
    }

    public LiveData<ApiResult<DataModel<String>>> disinterest(String resourceKey, String type) {
        // The account's puid, not its uid, is used both as the uid query parameter and in the
        // signed text.
        String uid = AccountManager.getInstance().getAccount().getPuid();
        String key = "SN_KEY_PLACEHOLDER";
        // sn is the encrypted form of the formatted query followed by key. E.g. type 1 and puid 42
        // sign "type=1&uid=42" with key appended.
        String sn = EncryptUtils.encrypt(String.format(QUERY_FORMAT, type, uid)+ key);
        return ApiClient.builder()
                .converter(new ResponseConverter<DataModel<String>>() {
                    @Override
                    public DataModel<String> convert(ResponseBody body) throws IOException {
                        return parseStatusModel(body.string());
                    }
                })
                .baseUrl("http://rec.host.example/")
                .create(RecentApi.class)
                .disinterest(resourceKey, uid, type, sn);
    }

    /**
     * Sets result to 1 when the JSON boolean status is true and to 0 otherwise. An empty body or
     * invalid JSON skips setResult and leaves the model's default.
     */
    private DataModel<String> parseStatusModel(String data) {
        DataModel<String> model = new DataModel<>();
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jObj = new JSONObject(data);
                model.setResult(jObj.optBoolean("status") ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return model;
    }
}
