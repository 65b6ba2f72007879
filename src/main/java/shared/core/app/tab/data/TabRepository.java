/*
 * loadTabCounter wraps the request's LiveData in a MediatorLiveData. Loading states are skipped,
 * and the counter emits once, with either the returned data or a newly constructed TabDataCounter.
 */
package shared.core.app.tab.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;

import com.elnoren.mobile.personalinfo.dynamic.TabDataCounter;

import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The counts behind a user's homepage tabs.
 */
public class TabRepository {
    interface TabApi {
        @GET("apis/activity/getTabCount")
        LiveData<ApiResult<TabDataCounter>> getTabCount(@Query("puid") String puid, @Query("otherPuid") String otherPuid);
    }

    /** One counter, or an unknown one (-1 counts) when the request fails. */
    public LiveData<TabDataCounter> loadTabCounter(String puid, String otherPuid) {
        // MediatorLiveData only observes its sources while counter itself has an active observer.
        MediatorLiveData<TabDataCounter> counter = new MediatorLiveData<>();
        LiveData<ApiResult<TabDataCounter>> source = ApiClient.withBaseUrl("https://group.api.example/")
                .create(TabApi.class).getTabCount(puid, otherPuid);
        counter.addSource(source, result -> {
            // Loading results are skipped, so observers see only the final value.
            if (!result.isLoading()) {
                // The source is removed after its first final result, so later emissions cannot
                // overwrite the counter.
                counter.removeSource(source);
                // A failure or missing data gives a newly constructed TabDataCounter, never null.
                counter.setValue(result.isSuccess() && result.getData() != null ? result.getData() : new TabDataCounter());
            }
        });
        return counter;
    }
}
