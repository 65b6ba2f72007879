package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.base.net.http.HttpClient2;
import app.config.ApiUrls;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import lib.json.GsonProvider;

/**
 * The signed-in user's groups as last loaded from the server: refreshed as a list or one group at a time,
 * and kept in step with changes made on a group's screens.
 */
public class GroupManager {
    /** Applies a changed group to the local copy (null when there is none); true when it changed it. */
    public interface GroupMerger {
        boolean merge(Group localGroup, Group remoteGroup);
    }

    private static GroupManager instance;
    private final List<Group> groups = new ArrayList<>();
    private final java.util.Map<String, Integer> unread = new java.util.HashMap<>();

    public static synchronized GroupManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupManager();
        }
        return instance;
    }

    private synchronized int indexOf(String id) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized void removeGroup(Context context, Group group) {
        int index = indexOf(group.getId());
        if (index >= 0) {
            groups.remove(index);
        }
    }

    public synchronized void updateGroup(Context context, Group group, GroupMerger merger) {
        int index = indexOf(group.getId());
        merger.merge(index >= 0 ? groups.get(index) : null, group);
    }

    /** Hears, on the main thread, the user's groups once loaded, or the message of a failed load. */
    public interface GroupListListener {
        void onGroupsLoaded(List<Group> groups, String error);
    }

    public void refreshGroupList() {
        refreshGroupList(null);
    }

    public void refreshGroupList(final GroupListListener listener) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<List<Group>>>() {
            @Override
            public TData<List<Group>> doInBackground() {
                TData<List<Group>> reply = load(ApiUrls.groupListUrl(puid), new TypeToken<TData<List<Group>>>() {
                });
                if (reply != null && reply.getResult() == 1) {
                    synchronized (GroupManager.this) {
                        groups.clear();
                        groups.addAll(reply.getData());
                    }
                }
                return reply;
            }
        }).setCallback(new TaskCallback<TData<List<Group>>>() {
            @Override
            public void onComplete(TData<List<Group>> reply) {
                if (listener != null) {
                    boolean ok = reply != null && reply.getResult() == 1;
                    listener.onGroupsLoaded(ok ? reply.getData() : new ArrayList<Group>(),
                            ok ? null : reply == null ? "网络请求失败" : reply.getErrorMsg());
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    public void refreshGroup(final String id) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        TaskExecutor.getInstance().execute(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                TData<Group> reply = load(ApiUrls.groupInfoUrl(id, "", puid, 0), new TypeToken<TData<Group>>() {
                });
                synchronized (GroupManager.this) {
                    int index = indexOf(id);
                    if (reply != null && reply.getResult() == 1 && index >= 0) {
                        groups.set(index, reply.getData());
                    }
                }
                return null;
            }
        });
    }

    /** The reply of a GET, or null when the request fails. */
    private static <T> T load(String url, TypeToken<T> type) {
        try {
            return GsonProvider.getGson().fromJson(HttpClient2.get(url), type.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /** How the group list is loaded: REFRESH asks the server anew. */
    public enum LoadMode {
        REFRESH
    }

    public void loadGroups(Context context, LoadMode mode) {
        refreshGroupList();
    }

    /** When the user (uid) last saw the group's topics, in ms; 0 when never. */
    public long getGroupUpdateTime(Context context, String uid, String groupId) {
        return prefs(context).getLong(uid + "/update/" + groupId, 0);
    }

    /** Records, for the signed-in user, when they saw the group's topics. */
    public void saveGroupUpdateTime(Context context, String groupId, long time) {
        prefs(context).edit().putLong(AccountManager.getInstance().getAccount().getUid() + "/update/" + groupId, time).apply();
    }

    /** Records when the signed-in user joined the group: its topics are new to them from then on. */
    public void updateJoinTime(Context context, String groupId, long time) {
        prefs(context).edit().putLong(AccountManager.getInstance().getAccount().getUid() + "/join/" + groupId, time).apply();
        saveGroupUpdateTime(context, groupId, time);
    }

    /** The group's unread count, as the group list shows it, goes back to 0. */
    public synchronized void clearGroupUnread(String groupId) {
        unread.remove(groupId);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("group_times", Context.MODE_PRIVATE);
    }
}
