package com.elnoren.mobile.study.home.mainpage2;

import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageConfig;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageTab;
import com.elnoren.study.account.model.Account;

import org.greenrobot.eventbus.EventBus;

import app.config.AppConfig;
import app.core.base.net.ApiClient;
import app.core.mobile.study.event.UpdateConfigEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Holds the home page config that the server sends for the user's unit, and the home page's mode.
 */
public class MainPageConfigManager {
    public static final String BASE_URL = "https://home-yd.example/";
    /** Tab keys: the recent records page and the unit's recommend page. */
    public static final String TAB_RECORD = "record";
    public static final String TAB_RECOMMEND = "recommend";

    public interface Api {
        @GET("apis/config/getHomeTabs")
        Call<MainPageConfig> getHomeTabs(@Query("puid") String puid, @Query("fid") String fid);
    }

    private static MainPageConfig config = new MainPageConfig();
    private static int pageMode;

    /** The last config loaded, or an empty one. */
    public static MainPageConfig getConfig() {
        return config;
    }

    /**
     * Loads the config for the account's unit; on success it is kept, AppConfig.configStatus becomes 1
     * and UpdateConfigEvent is posted.
     */
    public static void load(Account account) {
        api().getHomeTabs(account.getPuid(), account.getFid()).enqueue(new Callback<MainPageConfig>() {
            @Override
            public void onResponse(Call<MainPageConfig> call, Response<MainPageConfig> response) {
                if (response.isSuccessful() && response.body() != null) {
                    config = response.body();
                    AppConfig.configStatus = 1;
                    EventBus.getDefault().post(new UpdateConfigEvent());
                }
            }

            @Override
            public void onFailure(Call<MainPageConfig> call, Throwable t) {
            }
        });
    }

    public static Api api() {
        return ApiClient.withBaseUrl(BASE_URL).create(Api.class);
    }

    public static boolean isRecommendTab(MainPageTab tab) {
        return tab != null && TAB_RECOMMEND.equals(tab.getKey());
    }

    public static boolean canWriteNote(MainPageTab tab) {
        return tab != null && tab.isWriteNote();
    }

    /** 1: one page, 2: several tabs. */
    public static void setPageMode(int mode) {
        pageMode = mode;
    }

    public static int getPageMode() {
        return pageMode;
    }

    public static boolean isPageModeLocked() {
        return config.lockPageMode == 1;
    }
}
