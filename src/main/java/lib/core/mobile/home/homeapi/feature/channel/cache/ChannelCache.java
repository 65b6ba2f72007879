package lib.core.mobile.home.homeapi.feature.channel.cache;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.study.home.mainpage.bean.ChannelData;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;

import app.core.common.base.AppContext;
import lib.json.GsonProvider;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Each user's subscribed recommendation channels, kept as JSON in SharedPreferences. Reads and writes
 * run in order on one background thread; their results come as LiveData.
 */
public class ChannelCache {
    private static final String SP_NAME = "sp_channel_cache";
    private static final ChannelCache INSTANCE = new ChannelCache();

    private final Executor executor = Executors.newSingleThreadExecutor();

    public static ChannelCache getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private ChannelData read(String puid) {
        return GsonProvider.getGson().fromJson(prefs().getString(puid, null), ChannelData.class);
    }

    private boolean write(String puid, ChannelData data) {
        return prefs().edit().putString(puid, GsonProvider.getGson().toJson(data)).commit();
    }

    /** Emits the user's cached channels, or null when none are cached. */
    public LiveData<ChannelData> loadSubscribed(String puid) {
        MutableLiveData<ChannelData> result = new MutableLiveData<>();
        executor.execute(() -> result.postValue(read(puid)));
        return result;
    }

    public void saveSubscribed(String puid, ChannelData data) {
        executor.execute(() -> write(puid, data));
    }

    /** The server timestamp of the cached channels, 0 when none are cached. */
    public long getTimestamp(String puid) {
        FutureTask<Long> task = new FutureTask<>(() -> {
            ChannelData data = read(puid);
            return data == null ? 0L : data.getTimestamp();
        });
        executor.execute(task);
        try {
            return task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    /**
     * Stores the channels that the refresh carries (it carries none when they did not change) and emits
     * whether the cache is up to date.
     */
    public LiveData<Boolean> refreshSubscribed(String puid, RefreshData refreshData) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        executor.execute(() -> {
            if (refreshData == null || refreshData.getSubscribed() == null) {
                result.postValue(refreshData != null);
                return;
            }
            ChannelData data = read(puid);
            if (data == null) {
                data = new ChannelData();
            }
            data.setSubscribed(refreshData.getSubscribed());
            data.setTimestamp(refreshData.getTimestamp());
            result.postValue(write(puid, data));
        });
        return result;
    }
}
