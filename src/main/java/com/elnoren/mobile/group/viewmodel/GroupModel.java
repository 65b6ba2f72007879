package com.elnoren.mobile.group.viewmodel;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.branch.ResourceTopicListFragment;
import com.elnoren.mobile.group.module.TopicOffsetData;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.util.ToastUtils;
import app.config.ApiUrls;
import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * A group's home page data: the group with its tabs, labels and the user's rights; and the requests of the
 * group screens (lists of topics and names, changes) with how their replies are shown.
 */
public class GroupModel extends ViewModel {
    public interface GroupApi {
        @GET
        LiveData<ApiResult<TData<Group>>> getGroup(@Url String url, @Query("puid") String puid, @Query("bbsid") String bbsid,
                                                   @Query("circleId") String circleId, @Query("fields") int fields,
                                                   @QueryMap Map<String, Object> params);

        @GET
        LiveData<ApiResult<TData<TopicOffsetData>>> getTopicPage(@Url String url, @QueryMap Map<String, String> params);

        @GET
        LiveData<ApiResult<TData<List<Topic>>>> getTopics(@Url String url, @QueryMap Map<String, String> params);

        @GET
        LiveData<ApiResult<TData<ResourceTopicListFragment.TabResource>>> getResources(@Url String url, @QueryMap Map<String, String> params);

        /** A list of plain entries (names, members, missions, resources) as JSON objects. */
        @GET
        LiveData<ApiResult<TData<List<Map<String, Object>>>>> getEntries(@Url String url, @QueryMap Map<String, String> params);

        @GET
        LiveData<ApiResult<TData<Object>>> send(@Url String url, @QueryMap Map<String, String> params);
    }

    /** What a list shows for each item. */
    public interface Label<T> {
        String of(T item);
    }

    /** Hears a request's data once it has succeeded. */
    public interface Done<T> {
        void on(T data);
    }

    /** The query of a request: the signed-in user, then the names and values given in turn. */
    public static Map<String, String> params(String... namesAndValues) {
        Map<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1]);
        }
        return params;
    }

    public static GroupApi api() {
        return ApiClient.withBaseUrl(ApiUrls.groupBaseUrl).create(GroupApi.class);
    }

    /** The group named by bbsid or circle id; fields says which parts to send, params adds more query fields. */
    public LiveData<ApiResult<TData<Group>>> loadGroup(String bbsid, String circleId, int fields, Map<String, Object> params) {
        return api().getGroup(ApiUrls.groupBaseUrl + "getCircleInfo", AccountManager.getInstance().getAccount().getPuid(),
                bbsid == null ? "" : bbsid, circleId == null ? "" : circleId, fields, params);
    }

    /** Hands the data of a reply with result 1 to done; tells the user the message of any other reply. */
    public static <T> void observe(LifecycleOwner owner, Context context, LiveData<ApiResult<TData<T>>> request, Done<T> done) {
        request.observe(owner, result -> {
            if (result == null || result.isLoading()) {
                return;
            }
            TData<T> reply = result.getData();
            if (reply != null && reply.getResult() == 1) {
                if (reply.getMsg() != null && !reply.getMsg().isEmpty()) {
                    ToastUtils.show(context, reply.getMsg());
                }
                done.on(reply.getData());
            } else {
                ToastUtils.show(context, reply != null ? reply.getErrorMsg() : "网络请求失败");
            }
        });
    }

    /** Sends a change and tells the user the server's message; after runs either way, once the reply is in. */
    public static void send(LifecycleOwner owner, Context context, String url, Map<String, String> params, Runnable after) {
        api().send(url, params).observe(owner, result -> {
            if (result == null || result.isLoading()) {
                return;
            }
            TData<Object> reply = result.getData();
            ToastUtils.show(context, reply == null ? "网络请求失败" : reply.getResult() == 1 ? reply.getMsg() : reply.getErrorMsg());
            after.run();
        });
    }

    /** Shows the items of a list reply in the list, by their labels; done hears the items. */
    public static <T> void show(LifecycleOwner owner, ListView list, LiveData<ApiResult<TData<List<T>>>> request,
                                Label<T> label, Done<List<T>> done) {
        observe(owner, list.getContext(), request, items -> {
            List<String> labels = new ArrayList<>();
            for (T item : items) {
                labels.add(label.of(item));
            }
            setItems(list, labels);
            done.on(items);
        });
    }

    /** Shows the texts in the list, with check marks when it takes several choices. */
    public static void setItems(ListView list, List<String> texts) {
        int layout = list.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1;
        list.setAdapter(new ArrayAdapter<>(list.getContext(), layout, texts));
    }
}
