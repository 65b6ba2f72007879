/* Temporary stand-in for the given src/main/java/recent/records/RecentRecordRepository.java, which the
   records data layer (job B2, worktree h5) brings into the build with its local record store: only the
   members that MainPageActiveViewModel calls, answering as for an empty store. Delete when joined. */
package recent.records;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.mobile.resource.ui.ResourceLog;

import java.util.ArrayList;
import java.util.List;

public class RecentRecordRepository {
    private static final RecentRecordRepository INSTANCE = new RecentRecordRepository();

    public static RecentRecordRepository getInstance() {
        return INSTANCE;
    }

    public List<ResourceLog> getRecordsSync(Context context) {
        return new ArrayList<>();
    }

    public LiveData<Integer> getRecordOrder(Context context, ResourceLog log) {
        MutableLiveData<Integer> liveData = new MutableLiveData<>();
        liveData.postValue(0);
        return liveData;
    }
}
