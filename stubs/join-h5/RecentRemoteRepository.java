/* Temporary stand-in for the given src/main/java/recent/records/RecentRemoteRepository.java, which the
   records data layer (job B2, worktree h5) brings into the build with its server API: only addCommonUse,
   which MainPageActiveViewModel calls; until then it answers with an error. Delete when joined. */
package recent.records;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.mobile.resource.ui.ResourceLog;

import app.core.base.net.ApiResult;

public class RecentRemoteRepository {
    private static final RecentRemoteRepository INSTANCE = new RecentRemoteRepository();

    public static RecentRemoteRepository getInstance() {
        return INSTANCE;
    }

    public LiveData<ApiResult<String>> addCommonUse(ResourceLog log) {
        MutableLiveData<ApiResult<String>> liveData = new MutableLiveData<>();
        liveData.postValue(ApiResult.error("records layer not joined"));
        return liveData;
    }
}
