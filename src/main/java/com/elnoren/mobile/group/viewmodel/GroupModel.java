package com.elnoren.mobile.group.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import java.util.Map;

import app.config.ApiUrls;
import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * A group's home page data: the group with its tabs, labels and the user's rights.
 */
public class GroupModel extends ViewModel {
    interface GroupApi {
        @GET
        LiveData<ApiResult<TData<Group>>> getGroup(@Url String url, @Query("puid") String puid, @Query("bbsid") String bbsid,
                                                   @Query("circleId") String circleId, @Query("fields") int fields,
                                                   @QueryMap Map<String, Object> params);
    }

    /** The group named by bbsid or circle id; fields says which parts to send, params adds more query fields. */
    public LiveData<ApiResult<TData<Group>>> loadGroup(String bbsid, String circleId, int fields, Map<String, Object> params) {
        return ApiClient.withBaseUrl(ApiUrls.groupBaseUrl).create(GroupApi.class)
                .getGroup(ApiUrls.groupBaseUrl + "getCircleInfo", AccountManager.getInstance().getAccount().getPuid(),
                        bbsid == null ? "" : bbsid, circleId == null ? "" : circleId, fields, params);
    }
}
