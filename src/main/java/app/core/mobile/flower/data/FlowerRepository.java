/*
 * A lazily created singleton that wraps a MineRepository. getUserFlowers observes the LiveData
 * from getUserTong, bound to the owner's lifecycle, and turns each finished result into one
 * callback.
 */
package app.core.mobile.flower.data;

import android.arch.lifecycle.LifecycleOwner;

import com.elnoren.mobile.resource.flower.UserFlower;
import com.fanzhou.to.TDataList;

import java.util.List;

import app.core.base.net.ApiResult;
import app.mine.MineRepository;

/**
 * Users' flower statistics from the flower server.
 */
public class FlowerRepository {
    private static FlowerRepository instance;
    private final MineRepository repository = new MineRepository();

    public interface Callback {
        void onSuccess(List<UserFlower> flowers);

        void onError(String message);
    }

    public static synchronized FlowerRepository getInstance() {
        if (instance == null) {
            instance = new FlowerRepository();
        }
        return instance;
    }

    /** The statistics of the users puids (comma-separated) as puid sees them, while the owner lives. */
    public void getUserFlowers(LifecycleOwner owner, String puid, String puids, Callback callback) {
        // The observer is never removed, so any later value sent while the owner is active
        // triggers the callback again.
        repository.getUserTong(puid, puids).observe(owner, (ApiResult<TDataList<UserFlower>> result) -> {
            // Null and loading states are skipped, so the callback fires only for finished
            // results.
            if (result == null || result.isLoading()) {
                return;
            }
            TDataList<UserFlower> data = result.getData();
            // Success needs all three: the transport succeeded, data is present, and the server's
            // result code is 1.
            if (result.isSuccess() && data != null && data.getResult() == 1) {
                callback.onSuccess(data.getData());
            } else {
                // The server's own error message is preferred; the ApiResult message is used only
                // when no data came back.
                callback.onError(data != null ? data.getErrorMsg() : result.getMessage());
            }
        });
    }
}
