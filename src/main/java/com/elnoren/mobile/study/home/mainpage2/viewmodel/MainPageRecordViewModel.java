/*
 * Supplies the home page's recent-record list and recommended ads, plus pass-through actions on
 * single records. Each call loads the logs once from the repository into logsLiveData. Marker rows
 * (section title, divider, footer and an optional header) are inserted around the records before
 * posting. Ads load once into adsLiveData and are also kept in recommendAds. Remote actions go to
 * RecentRemoteRepository and local ones to RecentRecordRepository, and each returns that
 * repository's LiveData.
 */
package com.elnoren.mobile.study.home.mainpage2.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;

import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import app.base.util.StringUtils;
import app.core.common.util.DisplayUtils;
import e.g.v.l2.homeapi.HomeApi;
import app.core.mobile.study.home.mainpage.util.RecordUtils;
import recent.records.RecentRecordRepository;
import recent.records.RecentRemoteRepository;

import java.util.ArrayList;
import java.util.List;

public class MainPageRecordViewModel extends AndroidViewModel {

    public MediatorLiveData<List<ResourceLog>> logsLiveData = new MediatorLiveData<>();
    public MediatorLiveData<RecommendAdsData> adsLiveData = new MediatorLiveData<>();

    public RecommendAdsData recommendAds;

    public static final int LOG_TYPE = 4;
    public int margin;

    public MainPageRecordViewModel(@NonNull Application application) {
        super(application);
        // Twice the display spacing, computed once from the application context.
        margin = 2 * DisplayUtils.getSpacing(application);
    }

    public void loadRecommendAds() {
        LiveData<ApiResult<RecommendAdsData>> liveData = ApiClient.withBaseUrl(HomeApi.HOME_YD_URL).create(HomeApi.class).getAdsRecommend();
        adsLiveData.addSource(liveData, result -> {
            if (result.isLoading()) {
                return;
            }
            adsLiveData.removeSource(liveData);
            // A failed or empty result leaves adsLiveData and recommendAds at their previous
            // values.
            if (result.isSuccess() && result.getData() != null) {
                recommendAds = result.getData();
                adsLiveData.setValue(recommendAds);
            }
        });
    }
    
    public void loadLogs() {
        LiveData<List<ResourceLog>> temp = RecentRecordRepository.getInstance().loadMergedRecords(getApplication(), 10, LOG_TYPE);
        // The source is removed on its first value, so each call posts one list. Null or empty
        // lists pass through addMarkers unchanged.
        logsLiveData.addSource(temp, resourceLogs -> {
            logsLiveData.removeSource(temp);
            logsLiveData.postValue(addMarkers(resourceLogs));
        });
    }

    public void loadLogsWithHeader() {
        LiveData<List<ResourceLog>> temp = RecentRecordRepository.getInstance().loadMergedRecords(getApplication(), 10, LOG_TYPE);
        logsLiveData.addSource(temp, resourceLogs -> {
            logsLiveData.removeSource(temp);
            logsLiveData.postValue(addHeaderMarkers(resourceLogs));
        });
    }

    public LiveData<List<ResourceLog>> getLogs() {
        return logsLiveData;
    }

    /** The list position of the activity feed, which follows the record rows. */
    public int getActivePosition() {
        List<ResourceLog> logs = logsLiveData.getValue();
        // Includes the marker rows in the count, because the posted list already contains them.
        return logs == null ? 0 : logs.size();
    }

    public int getMargin() {
        return margin;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    // Inserts the section items between pinned and unpinned logs and a footer at the end.
    private List<ResourceLog> addMarkers(List<ResourceLog> resourceLogs) {
        // Null and empty lists are returned as they are, with no footer added.
        if (resourceLogs == null || resourceLogs.isEmpty()) {
            return resourceLogs;
        }
        List<ResourceLog> newList = new ArrayList<>(resourceLogs);
        int topCount = 0;
        for (ResourceLog resourceLog : newList) {
            // Entries with topSign 0 are counted, and the title goes in front of the last topCount
            // entries, so those entries must already sit at the end of the list.
            if (resourceLog.getTopSign() == 0) {
                topCount++;
            }
        }
        int leftIndex = -1;
        if (topCount > 0) {
            leftIndex = newList.size() - topCount;
            newList.add(leftIndex, RecordUtils.createUnpinnedTitle());
        }

        // Example: 5 logs with 2 of topSign 0 give leftIndex 3. The title goes in at index 3, then
        // the divider goes in at index 3 in front of it. If all 5 have topSign 0, leftIndex is 0,
        // so the title comes first and no divider is added. If none do, the divider is appended at
        // the end, before the footer.
        if (leftIndex > 0) {
            newList.add(leftIndex, RecordUtils.createDivider());
        }
        else if (leftIndex == -1 && newList.size() > 0) {
            newList.add(RecordUtils.createDivider());
        }
        newList.add(RecordUtils.createFooter());
        return newList;
    }

    // Same as addMarkers, with an additional header item at the top.
    private List<ResourceLog> addHeaderMarkers(List<ResourceLog> resourceLogs) {
        if (resourceLogs == null || resourceLogs.isEmpty()) {
            return resourceLogs;
        }
        List<ResourceLog> newList = new ArrayList<>(resourceLogs);
        int topCount = 0;
        for (ResourceLog resourceLog : newList) {
            if (resourceLog.getTopSign() == 0) {
                topCount++;
            }
        }

        newList.add(0, RecordUtils.createHeader());
        int leftIndex = -1;
        if (topCount > 0) {
            // The header is already in newList, so leftIndex counts it. Example: 5 logs with 2 of
            // topSign 0 give a size of 6 and a leftIndex of 4. If all 5 have topSign 0, leftIndex
            // is 1, so a header divider still goes between the header and the title, unlike in
            // addMarkers.
            leftIndex = newList.size() - topCount;
            newList.add(leftIndex, RecordUtils.createUnpinnedTitle());
        }

        if (leftIndex > 0) {
            newList.add(leftIndex, RecordUtils.createHeaderDivider());
        }
        else if (leftIndex == -1 && newList.size() > 0) {
            newList.add(RecordUtils.createHeaderDivider());
        }
        newList.add(RecordUtils.createFooter());
        return newList;
    }

    public LiveData<ApiResult<String>> loadLogDetail(ResourceLog rLog) {
        return RecentRemoteRepository.getInstance().deleteRecord(rLog);
    }

    public LiveData<ApiResult<DataModel<String>>> loadCourseResource(String rLog) {
        if (StringUtils.isNotEmpty(rLog)) {
            // replace removes every occurrence of the prefix, not only a leading one. Null or
            // empty ids go through untouched.
            rLog = rLog.replace("mooc_", "");
        }
        return RecentRemoteRepository.getInstance().disinterest(rLog, "1");
    }

    public LiveData<Boolean> updateLogState(ResourceLog rLog, int newStatus) {
        return RecentRecordRepository.getInstance().moveRecord(getApplication(), rLog, newStatus);
    }

    public LiveData<Boolean> toggleTopSign(ResourceLog rLog) {
        // A positive topSign calls checkRecord and any other value calls removeRecord. Either way,
        // the repository's LiveData is returned as is.
        if (rLog.getTopSign() > 0) {
            return RecentRecordRepository.getInstance().checkRecord(getApplication(), rLog);
        }
        else {
            return RecentRecordRepository.getInstance().removeRecord(getApplication(), rLog);
        }
    }

    public LiveData<RecommendAdsData> getAdsLiveData() {
        return adsLiveData;
    }

    public LiveData<Integer> loadLogCount(ResourceLog log) {
        return RecentRecordRepository.getInstance().getRecordOrder(getApplication(), log);
    }

    public LiveData<ApiResult<String>> loadLogWithPosition(ResourceLog rLog, int atTop) {
        return RecentRemoteRepository.getInstance().addCommonUseWithTop(rLog, atTop);
    }

    public LiveData<ApiResult<String>> loadLogInfo(ResourceLog rLog) {
        return RecentRemoteRepository.getInstance().addCommonUse(rLog);
    }

    public RecommendAdsData getRecommendAds() {
        return recommendAds;
    }
}
