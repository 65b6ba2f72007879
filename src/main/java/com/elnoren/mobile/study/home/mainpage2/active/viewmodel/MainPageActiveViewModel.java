/*
 * Backs a paged list of activity resources and its category tabs. loadData asks ActiveRepository
 * for one page at the lastValue cursor and wraps the returned resources. A background task then
 * sets course join states and drops common-use items already in recent records, and the result is
 * appended to activeList and posted through activeData. checkLoadMore may chain further
 * loadData(true) calls when a page leaves the list short or empty. loadTabs fills tabs and
 * tabState on its own, while refreshState is posted when activeList or course states change in
 * place, so observers redraw from activeList.
 */
package com.elnoren.mobile.study.home.mainpage2.active.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.elnoren.document.BookWeb;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.ResXyCourse;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage2.active.CourseStateManager;
import com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment;
import com.elnoren.mobile.study.home.mainpage2.active.bean.ActiveListData;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveData;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveTab;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Data1;

import common.task.TaskCallback;
import common.task.TaskExecutor;
import app.core.base.net.ApiResult;
import lib.common.core.util.JsonRequestHelper;
import active.data.ActiveRepository;
import recent.records.RecentRecordRepository;
import recent.records.RecentRemoteRepository;
import app.recent.RecentRecordManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainPageActiveViewModel extends AndroidViewModel {

    /**
     * Supplies the cataid for requests and for refreshCourseStates; while null, requests send an
     * empty cataid.
     */
    public MainPageActiveListFragment.Params params;

    /**
     * Accumulates items across all loaded pages; it is cleared only when a refresh page arrives,
     * and removeActiveItem and refreshCourseStates edit it in place.
     */
    public List<MainActiveData> activeList;
    /**
     * Emits one DataModel per request, holding only that request's items rather than the
     * accumulated list.
     */
    public MediatorLiveData<DataModel<List<MainActiveData>>> activeData;
    public MutableLiveData<Boolean> refreshState;

    /**
     * Set from each successful page; a value of 1 marks the last page and stops checkLoadMore from
     * chaining further requests.
     */
    public long lastPage;
    /**
     * Paging cursor sent with the next request; it is reset to 0 on refresh and in onCleared.
     */
    public long lastValue;
    /**
     * Holds the page count from JsonRequestHelper doubled and is exposed through getPageSize;
     * requests themselves send PAGE_SIZE.
     */
    public int pageSize;
    public static final int PAGE_SIZE = 20;
    /**
     * Set to 0 after any finished tab request and to 2 only when the tab result code is 1.
     */
    public int tabState;
    public MediatorLiveData<List<MainActiveTab>> tabs = new MediatorLiveData<>();

    public MainPageActiveViewModel(@NonNull Application application) {
        super(application);
        activeData = new MediatorLiveData<>();
        refreshState = new MutableLiveData<>();
        activeList = new ArrayList<>();
        pageSize = JsonRequestHelper.getPageCount(application) * 2;
    }

    public void loadTabs() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<ApiResult<Data1<List<MainActiveTab>>>> sourceTab = ActiveRepository.getInstance().getTabs(puid);
        // This source is not removed here, so each later emission of the same LiveData runs the
        // handler again. Loading emissions are skipped, so tabState keeps its previous value until
        // a final result arrives.
        tabs.addSource(sourceTab, apiResult -> {
            if (apiResult.isLoading()) {
                return;
            }
            tabState = 0;
            if (apiResult.isSuccess() && apiResult.getData() != null) {
                if (apiResult.getData().getResult() == 1) {
                    tabState = 2;
                    if (apiResult.getData().getData() != null) {
                        // On success with result 1, a null tab list is posted as an empty list so
                        // observers still receive a list; on any other outcome nothing is posted.
                        tabs.postValue(apiResult.getData().getData());
                    } else {
                        tabs.postValue(new ArrayList<>());
                    }
                }
            }
        });
    }

    public LiveData<List<MainActiveTab>> getTabs() {
        return tabs;
    }

    public LiveData<DataModel<List<MainActiveData>>> getActiveData() {
        return activeData;
    }

    public LiveData<Boolean> getRefreshState() {
        return refreshState;
    }

    public int getPageSize() {
        return pageSize;
    }

    public boolean isTabStateNone() {
        return tabState == 0;
    }

    public boolean isTabStateLoaded() {
        return tabState == 2;
    }

    public boolean isLastPage() {
        return lastPage == 1;
    }

    /**
     * Only the cursor is reset here; activeList and the LiveData fields keep their contents.
     */
    @Override
    public void onCleared() {
        lastValue = 0;
    }

    public void setParams(MainPageActiveListFragment.Params params) {
        this.params = params;
    }

    public void loadData(boolean isLoadMore) {
        // A refresh restarts paging from the first page.
        if (!isLoadMore) {
            lastValue = 0;
            lastPage = 0;
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String cataid = "";
        if (params != null) {
            cataid = params.cataid;
        }
        LiveData<ApiResult<Data1<ActiveListData>>> sourceData = ActiveRepository.getInstance().getActiveList(puid, cataid, PAGE_SIZE, lastValue);

        // The source is removed at its first non-loading emission, so each request's result is
        // handled only once.
        activeData.addSource(sourceData, apiResult -> {
            if (apiResult.isLoading()) {
                return;
            }
            activeData.removeSource(sourceData);
            DataModel<List<MainActiveData>> dataModel = new DataModel<>();
            if (apiResult.isSuccess() && apiResult.getData() != null) {
                if (apiResult.getData().getResult() == 1) {
                    dataModel.setResult(1);
                    ActiveListData listData = apiResult.getData().getData();
                    if (listData != null) {
                        // The cursor fields change before the wrapped items arrive, so a
                        // loadData(true) issued in between would already request the following
                        // page.
                        lastPage = listData.getLastPage();
                        lastValue = listData.getLastValue();
                        LiveData<List<MainActiveData>> dataList = toActiveDataList(listData);
                        // The wrapped list arrives later from a background task; this nested
                        // source is removed on its first emission.
                        activeData.addSource(dataList, list -> {
                            activeData.removeSource(dataList);
                            // Clearing here rather than when the request starts keeps the old
                            // items on screen until the new page is ready.
                            if (!isLoadMore) {
                                activeList.clear();
                            }
                            if (list != null) {
                                activeList.addAll(list);
                            }
                            // The posted model carries only this page; observers that need every
                            // item read activeList.
                            dataModel.setData(list);
                            activeData.postValue(dataModel);
                            checkLoadMore(list, isLoadMore);
                        });
                        return;
                    }
                }
            }
            // A failure, a result code other than 1 or missing page data posts a model without
            // result 1 and without data set, and leaves both cursors unchanged.
            activeData.postValue(dataModel);
        });
    }

    /**
     * 检查是否可以加载更多
     *
     * @param dataList   模型结果
     * @param isLoadMore 标记是否加载更多
     */
    public void checkLoadMore(List<MainActiveData> dataList, boolean isLoadMore) {
        // 1.不是最后一页
        // 2.没有新数据，数据少于一页时,就搜索下一页
        if (!isLastPage()) {
            // Example with PAGE_SIZE 20: a refresh returns 20 resources and filtering removes 5,
            // so activeList holds 15 and the next page is requested. A load-more page that ends up
            // empty after filtering also requests the next page. The chain stops once lastPage is
            // 1.
            if (!isLoadMore) {
                if (activeList.size() < PAGE_SIZE) {
                    loadData(true);
                }
            } else {
                if (dataList != null && dataList.isEmpty()) {
                    loadData(true);
                }
            }
        }
    }

    /**
     * 从数据中读取资源信息
     *
     * @param activeListData data
     */
    private LiveData<List<MainActiveData>> toActiveDataList(ActiveListData activeListData) {
        // Results come back through a LiveData because state updates and filtering run on a
        // background task; an empty page is posted at once without starting a task.
        MutableLiveData<List<MainActiveData>> result = new MutableLiveData<>();
        List<MainActiveData> dataList = new ArrayList<>();
        if (activeListData != null && activeListData.getList() != null) {
            for (Resource resource : activeListData.getList()) {
                dataList.add(new MainActiveData(resource));
            }
        }
        if (dataList.isEmpty()) {
            result.postValue(dataList);
        } else {
            // Runs through TaskExecutor because the course list and recent records are read inline
            // here.
            TaskExecutor.getInstance().execute(() -> {
                List<MainActiveData> needUpdateList = new ArrayList<>();
                boolean needFilter = false;
                for (MainActiveData activeData : dataList) {
                    Resource resource = activeData.getResource();
                    if (resource != null) {
                        // Course resources only get their join state updated and are never
                        // removed; only Group, AppInfo and BookWeb items can be filtered out.
                        if (resource.getContents() instanceof ResXyCourse) {
                            needUpdateList.add(activeData);
                        } else {
                            // 处理常用
                            if (resource.getContents() instanceof Group
                                    || resource.getContents() instanceof AppInfo
                                    || resource.getContents() instanceof  BookWeb) {
                                needFilter = true;
                            }
                        }
                    }
                }
                if (!needUpdateList.isEmpty()) {
                    List<String> courses = CourseStateManager.getInstance().getCourses();
                    updateStates(needUpdateList, courses);
                }
                // 过滤删除已常用的记录
                if (needFilter) {
                    // Removes items from dataList in place, so the posted list can be shorter than
                    // the page, or empty.
                    filterLoggedItems(dataList);
                }
                return dataList;
            }).setCallback(new TaskCallback<List<MainActiveData>>() {
                @Override
                public void onComplete(List<MainActiveData> data) {
                    result.postValue(data);
                }

                @Override
                public void onError(Throwable throwable) {
                    // A failing task yields an empty list. On refresh this leaves activeList
                    // empty, and on load more checkLoadMore then requests another page unless this
                    // was the last page.
                    result.postValue(new ArrayList<>());
                }
            });
        }
        return result;
    }

    public List<MainActiveData> getActiveList() {
        return activeList;
    }

    /**
     * 添加到常用
     *
     * @param resource res
     */
    public LiveData<ApiResult<String>> loadResourceInfo(Resource resource) {
        // Converts the resource into a recent-record entry; if the conversion gives null, an
        // already-posted result with no data is returned and the remote add is not called.
        ResourceLog resourceLog = RecentRecordManager.toResourceLog(getApplication(), resource);
        if (resourceLog == null) {
            MutableLiveData<ApiResult<String>> live = new MutableLiveData<>();
            live.postValue(ApiResult.of(null, ""));
            return live;
        }
        return RecentRemoteRepository.getInstance().addCommonUse(resourceLog);
    }

    /**
     * 删除常用里已有的项
     *
     * @param items 输入项
     */
    private void filterLoggedItems(List<MainActiveData> items) {
        // Items are dropped only when recent records exist; with none, the list is left untouched.
        List<ResourceLog> resourceLogs = RecentRecordRepository.getInstance().getRecordsSync(getApplication());
        if (resourceLogs != null && !resourceLogs.isEmpty()) {
            Iterator<MainActiveData> iterator = items.iterator();
            while (iterator.hasNext()) {
                MainActiveData item = iterator.next();
                Resource resource = item.getResource();
                if (resource != null) {
                    if (resource.getContents() instanceof Group
                            || resource.getContents() instanceof AppInfo
                            || resource.getContents() instanceof BookWeb) {
                        if (isLogged(resourceLogs, resource)) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * A resource counts as logged only when its cataid and its key both match the same record.
     */
    private boolean isLogged(List<ResourceLog> resourceLogs, Resource resource) {
        for (ResourceLog log : resourceLogs) {
            if (resource.getCataid().equals(log.getCataid())) {
                if (resource.getKey().equals(log.getKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeActiveItem(MainActiveData data) {
        // refreshState is posted only when the item was actually in the list, so removing an
        // unknown item triggers no redraw.
        if (activeList.remove(data)) {
            refreshState.postValue(true);
        }
    }

    /**
     * Yields 0 when the resource cannot be turned into a record; otherwise it yields the record's
     * order from RecentRecordRepository.
     */
    public LiveData<Integer> getResourceStatus(Resource resource) {
        ResourceLog resourceLog = RecentRecordManager.toResourceLog(getApplication(), resource);
        if (resourceLog == null) {
            MutableLiveData<Integer> live = new MutableLiveData<>();
            live.postValue(0);
            return live;
        }
        return RecentRecordRepository.getInstance().getRecordOrder(getApplication(), resourceLog);
    }

    /**
     * 刷新已加入课程状态
     *
     * @param courses 课程
     */
    public void refreshCourseStates(List<String> courses) {
        String cataid = "";
        if (params != null) {
            cataid = params.cataid;
        }

        // Course states are refreshed only for these two category ids; other tabs leave activeList
        // untouched.
        if ("0".equals(cataid) || "100000034".equals(cataid)) {
            // updateStates returns true whenever no exception occurs, so a redraw is posted even
            // if no state changed.
            if (updateStates(activeList, courses)) {
                refreshState.postValue(true);
            }
        }
    }

    /**
     * 更新已加入课程状态
     *
     * @param outputList 待更新
     * @param courses    已加入课程
     */
    private boolean updateStates(List<MainActiveData> outputList, List<String> courses) {
        // 更新状态
        try {
            // With an empty course list, each course takes its state from its own isJoin flag.
            // Otherwise the resource key decides: with courses holding "a", key "a" gets state 1
            // and key "b" gets 0.
            boolean emptyState = courses.isEmpty();
            for (MainActiveData data : outputList) {
                if (data.getResource().getContents() instanceof ResXyCourse) {
                    if (emptyState) {
                        data.setState(((ResXyCourse) data.getResource().getContents()).isJoin() ? 1 : 0);
                    } else {
                        if (courses.contains(data.getResource().getKey())) {
                            data.setState(1);
                        } else {
                            data.setState(0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as one from a null resource, ends the loop and returns false;
            // items already visited keep their new state.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public MainActiveData getActiveItem(int pos) {
        // Positions outside the list, including negative ones, return null instead of throwing.
        if (pos >= 0 && pos < activeList.size()) {
            return activeList.get(pos);
        }
        return null;
    }

}
