/*
 * Keeps the home page's config and the tabs drawn from it, fetches the recommend ads on request,
 * and tells the page through a command value whether to rebuild its tabs or only retitle them. The
 * config stays null until setConfig or reset fills it, and getTabs then returns an empty list.
 * createFragments turns getTabs' result into one page per tab, in the same order, so the pager and
 * the tab titles stay aligned.
 */
package com.elnoren.mobile.study.home.mainpage2.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.mainpage2.MainPageConfigManager;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageConfig;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageTab;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.core.mobile.study.home.record.base.BaseRecordFragment;
import home.mainpage.MainPageRecordFragment;
import home.mainpage.MainPageUnitFragment;
import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import e.g.v.l2.homeapi.HomeApi;

/**
 * The home page's state: its config and tabs, the recommend settings, and commands for the page
 * (257: reload the tabs, 258: rename them).
 */
public class MainPageViewModel extends ViewModel {
    public static final int COMMAND_RELOAD_TABS = 257;
    public static final int COMMAND_UPDATE_TABS = 258;

    /**
     * A mediator, so that each request's source can be attached and then dropped after its first
     * settled result.
     */
    private final MediatorLiveData<RecommendAdsData> recommendAds = new MediatorLiveData<>();
    private final MutableLiveData<Integer> command = new MutableLiveData<>();
    private MainPageConfig config;
    private Fragment currentFragment;

    /**
     * Asks MainPageConfigManager to load the config only when an account is signed in; this does
     * not set the config field itself.
     */
    public MainPageViewModel() {
        Account account = AccountManager.getInstance().getAccount();
        if (account != null) {
            MainPageConfigManager.load(account);
        }
    }

    public MainPageConfig getConfig() {
        return config;
    }

    public void setConfig(MainPageConfig config) {
        this.config = config;
    }

    /** The config's tabs whose pages the app has. */
    public List<MainPageTab> getTabs() {
        List<MainPageTab> tabs = new ArrayList<>();
        if (config != null && config.list != null) {
            for (MainPageTab tab : config.list) {
                // Only the record tab and recommend tabs pass; any other key is dropped, so the
                // result may be shorter than config.list.
                if (MainPageConfigManager.TAB_RECORD.equals(tab.getKey()) || MainPageConfigManager.isRecommendTab(tab)) {
                    tabs.add(tab);
                }
            }
        }
        return tabs;
    }

    /** One page per tab, in tab order. */
    public List<BaseRecordFragment> createFragments(List<MainPageTab> tabs) {
        List<BaseRecordFragment> fragments = new ArrayList<>();
        for (MainPageTab tab : tabs) {
            // Recommend tabs get a unit page and every other tab a record page; after getTabs'
            // filter, that other tab can only be the record tab.
            fragments.add(MainPageConfigManager.isRecommendTab(tab)
                    ? MainPageUnitFragment.newInstance() : MainPageRecordFragment.newInstance());
        }
        return fragments;
    }

    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    public LiveData<RecommendAdsData> getRecommendAdsLiveData() {
        return recommendAds;
    }

    public RecommendAdsData getRecommendAds() {
        return recommendAds.getValue();
    }

    public void requestRecommendAds() {
        LiveData<ApiResult<RecommendAdsData>> source =
                ApiClient.withBaseUrl(HomeApi.HOME_YD_URL).create(HomeApi.class).getAdsRecommend();
        // Loading results are ignored. The first settled result detaches the source, so each call
        // sends at most one update, and a failed result leaves the previous ads value in place.
        recommendAds.addSource(source, result -> {
            if (!result.isLoading()) {
                recommendAds.removeSource(source);
                if (result.hasValue()) {
                    recommendAds.setValue(result.getData());
                }
            }
        });
    }

    public LiveData<Integer> getCommandLiveData() {
        return command;
    }

    /**
     * Takes up a new config: when its tabs differ from the shown ones the page reloads them, otherwise
     * it only renames them.
     */
    public void reset() {
        MainPageConfig latest = MainPageConfigManager.getConfig();
        // The key lists are compared in order: shown [a, b] against new [a, b] gives 258 and
        // against [b, a] gives 257. A null current config always gives 257, and null keys compare
        // as "null".
        boolean sameTabs = config != null && keys(config).equals(keys(latest));
        // The config is replaced before the command is posted, so observers that react to the
        // command already read the new tabs.
        setConfig(latest);
        command.setValue(sameTabs ? COMMAND_UPDATE_TABS : COMMAND_RELOAD_TABS);
    }

    private static List<String> keys(MainPageConfig config) {
        List<String> keys = new ArrayList<>();
        if (config.list != null) {
            for (MainPageTab tab : config.list) {
                keys.add(Objects.toString(tab.getKey()));
            }
        }
        return keys;
    }
}
