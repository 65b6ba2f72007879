/*
 * Fetches activity tabs and paged activity lists as LiveData-wrapped API results through one
 * lazily created shared instance. Both methods build a HomeApi from ApiClient on the same base URL
 * and return the call's LiveData unchanged.
 */
package active.data;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.study.home.mainpage2.active.bean.ActiveListData;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveTab;
import com.fanzhou.loader.Data1;

import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import e.g.v.l2.homeapi.HomeApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiveRepository {

    public static volatile ActiveRepository instance;

    /**
     * This is double-checked locking. The volatile field lets the unlocked check skip the lock
     * once the instance exists. The second check inside the lock stops two threads that both saw
     * null from each creating an instance.
     */
    public static ActiveRepository getInstance() {
        if (instance == null) {

            synchronized (ActiveRepository.class) {

                if (instance == null) {

                    instance = new ActiveRepository();

                }

            }
        }

        return instance;

    }

    public LiveData<ApiResult<Data1<List<MainActiveTab>>>> getTabs(String puid) {
        return ApiClient.withBaseUrl("https://service.example/").create(HomeApi.class).getActivityTypes(puid);
    }

    public LiveData<ApiResult<Data1<ActiveListData>>> getActiveList(String puid, String cataId, int pageSize, long lastValue) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("puid", puid);
        queryMap.put("cataid", cataId);
        queryMap.put("pageSize", String.valueOf(pageSize));
        // A zero lastValue leaves that key out of the query, so the request carries only puid,
        // cataid and pageSize.
        if (lastValue != 0) {
            queryMap.put("lastValue", String.valueOf(lastValue));
        }
        return ApiClient.withBaseUrl("https://service.example/").create(HomeApi.class).getActivityList(queryMap);
    }


}
