package lib.core.mobile.home.homeapi.remote.channel;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.study.home.mainpage.bean.ChannelData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;

import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import e.g.v.l2.homeapi.HomeApi;
import lib.core.mobile.home.homeapi.feature.channel.cache.ChannelCache;

/**
 * The recommendation channel requests of HomeApi. Each sends the timestamp of the user's cached channels.
 */
public class ChannelApi {
    private static final ChannelApi INSTANCE = new ChannelApi();
    /** The resources of a channel that one request brings. */
    public static final int PAGE_SIZE = 20;

    public static ChannelApi getInstance() {
        return INSTANCE;
    }

    private HomeApi api() {
        return ApiClient.withBaseUrl(HomeApi.REC_URL).create(HomeApi.class);
    }

    public LiveData<ApiResult<ResponseData<ChannelData>>> fetchChannels(String puid) {
        return api().getRecommendChannelList(puid, null, ChannelCache.getInstance().getTimestamp(puid), null);
    }

    /** The server's timestamp, with the channels when they changed since the cached ones. */
    public LiveData<ApiResult<ResponseData<RefreshData>>> fetchRefresh(String puid) {
        return api().getRecommendTimestamp(puid, ChannelCache.getInstance().getTimestamp(puid), null);
    }

    /** The first page of a channel's resources. */
    public LiveData<ApiResult<RecommendResponse>> fetchResources(String puid, int channelId) {
        return api().getChannelResources(puid, 1, PAGE_SIZE, channelId, null, null, ChannelCache.getInstance().getTimestamp(puid), null);
    }
}
