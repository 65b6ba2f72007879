/*
 * Loads the channel tabs for the micro-read page and the first page of resources for each channel.
 * Channel lists reach observers through two MediatorLiveData fields: subscribedLiveData is fed
 * from the local cache, and channelsLiveData from the network and from mergeChannels. Each load
 * attaches a one-shot source and cleans the list with sanitizeChannels. An empty result is
 * replaced by a single default channel. A successful network load also writes its data to the
 * cache and keeps it in channelData.
 */
package com.elnoren.mobile.study.home.mainpage2.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;

import com.elnoren.mobile.study.home.mainpage.bean.ChannelData;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.study.account.AccountManager;

import app.core.base.net.ApiResult;
import lib.core.mobile.home.homeapi.feature.channel.cache.ChannelCache;
import lib.core.mobile.home.homeapi.remote.channel.ChannelApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainPageMicroReadViewModel extends AndroidViewModel {

    public static final String SP_NAME = "sp_mainpage_page";
    public MediatorLiveData<List<ChannelItem>> channelsLiveData = new MediatorLiveData<>();
    public MediatorLiveData<List<ChannelItem>> subscribedLiveData = new MediatorLiveData<>();

    public ChannelData channelData;


    public MainPageMicroReadViewModel(@NonNull Application application) {
        super(application);
    }

    private List<ChannelItem> defaultChannels() {
        List<ChannelItem> channelItems = new ArrayList<>();
        // Uses id 0 and the same name that sanitizeChannels gives to any id-0 channel, so the
        // fallback looks the same as an id-0 channel sent by the server.
        channelItems.add(new ChannelItem(0, "推荐"));
        return channelItems;
    }

    public LiveData<List<ChannelItem>> getChannels() {
        return channelsLiveData;
    }


    public void loadSubscribedChannels() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<ChannelData> temp = ChannelCache.getInstance().loadSubscribed(puid);

        // The cache source is removed on its first value, so each call produces one update;
        // calling again attaches a new source.
        subscribedLiveData.addSource(temp, input -> {
            subscribedLiveData.removeSource(temp);
            List<ChannelItem> channelItems = null;
            if (input != null && input.getSubscribed() != null && !input.getSubscribed().isEmpty()) {
                channelItems = input.getSubscribed();
                sanitizeChannels(channelItems);
            }
            if (channelItems == null || channelItems.isEmpty()) {
                channelItems = defaultChannels();
            }
            subscribedLiveData.postValue(channelItems);
        });
    }

    public LiveData<List<ChannelItem>> getSubscribedChannels() {
        return subscribedLiveData;
    }

    public void loadChannels() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<ApiResult<ResponseData<ChannelData>>> temp = ChannelApi.getInstance().fetchChannels(puid);
        channelsLiveData.addSource(temp, input -> {
            // Loading emissions are ignored, so the source stays attached until a final result
            // arrives.
            if (input.isLoading()) {
                return;
            }
            channelsLiveData.removeSource(temp);
            List<ChannelItem> channelItems = null;
            if (input.isSuccess() && input.getData() != null && input.getData().isStatus()) {
                ChannelData channelData = input.getData().getData();
                // Set on every successful response whose status is true, even when the subscribed
                // list is empty and the default channel is posted instead.
                this.channelData = channelData;
                if (channelData != null && channelData.getSubscribed() != null && !channelData.getSubscribed().isEmpty()) {
                    channelItems = channelData.getSubscribed();
                    sanitizeChannels(channelItems);
                    // Caching happens after sanitizing. If sanitizing removes every item, the
                    // emptied data is still saved while the default channel is posted.
                    ChannelCache.getInstance().saveSubscribed(puid, channelData);
                }
            }
            if (channelItems == null || channelItems.isEmpty()) {
                channelItems = defaultChannels();
            }
            channelsLiveData.postValue(channelItems);
        });
    }

    /** The first page of the channel's recommended resources. */
    public LiveData<ApiResult<RecommendResponse>> loadResources(int channelId) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return ChannelApi.getInstance().fetchResources(puid, channelId);
    }

    public LiveData<Boolean> refreshChannels() {
        MediatorLiveData<Boolean> mediatorLiveData = new MediatorLiveData<>();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<ApiResult<ResponseData<RefreshData>>> temp = ChannelApi.getInstance().fetchRefresh(puid);
        // The outer source is never removed, so each later emission of temp is handled again.
        mediatorLiveData.addSource(temp, (Observer<ApiResult<ResponseData<RefreshData>>>) input -> {
            if (input.isLoading()) {
                return;
            }
            if (input.isSuccess() && input.getData() != null && input.getData().isStatus()) {
                RefreshData refreshData = input.getData().getData();
                // On a successful fetch, the posted value is whatever refreshSubscribed emits. A
                // failed fetch or a false status posts false directly.
                LiveData<Boolean> task = ChannelCache.getInstance().refreshSubscribed(puid, refreshData);
                mediatorLiveData.addSource(task, (Observer<Boolean>) isSuccess -> {
                    mediatorLiveData.postValue(isSuccess);
                });
            }
            else {
                mediatorLiveData.postValue(false);
            }
        });
        return mediatorLiveData;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * Replaces subscribed channels that share an id with an exploring channel, then appends all
     * exploring channels at the end. Example: subscribed ids 0, 5, 7 and exploring ids 7, 9 give
     * 0, 5, 7, 9, where 7 is the exploring item. Neither input list is modified, and a null in
     * either one leaves channelsLiveData unchanged.
     */
    public void mergeChannels(List<ChannelItem> subscribed, List<ChannelItem> exploring) {
        if (subscribed == null || exploring == null) return;
        List<ChannelItem> newSubscribed = new ArrayList<>(subscribed);
        List<Integer> removeIds = new ArrayList<>();
        for (ChannelItem item : exploring) {
            removeIds.add(item.getId());
        }
        Iterator<ChannelItem> iterator = newSubscribed.iterator();
        while (iterator.hasNext()) {
            ChannelItem channelItem = iterator.next();
            if (removeIds.contains(channelItem.getId())) {
                iterator.remove();
            }
        }
        newSubscribed.addAll(exploring);
        channelsLiveData.postValue(newSubscribed);
    }

    /**
     * Changes the list in place: items with id −1 are dropped and items with id 0 get the fixed
     * default name, so the caller's list is the one that gets posted.
     */
    private void sanitizeChannels(List<ChannelItem> channelItems) {
        if (channelItems == null || channelItems.isEmpty()) {
            return;
        }
        Iterator<ChannelItem> channelIterator = channelItems.iterator();
        while (channelIterator.hasNext()) {
            ChannelItem channelItem = channelIterator.next();
            if (channelItem.getId() == -1) {
                channelIterator.remove();
            }
            else if (channelItem.getId() == 0) {
                channelItem.setChannel("推荐");
            }
        }
    }

    public ChannelData getChannelData() {
        return channelData;
    }
}
