/*
 * Keeps an in-memory map from group id to GroupInfo wrappers built from the Hyphenate chat SDK's
 * EMGroup objects, shared through a singleton created on first request. reloadAllGroups rebuilds
 * the whole map from the SDK, the getters trigger that load on first use, and getGroup falls back
 * to a single SDK lookup on a miss. fillFromCache swaps entries of a caller's list for cached ones
 * with the same id.
 */
package app.media.upload;

import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import app.core.feature.chat.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class GroupCache {

    public static GroupCache instance;
    /**
     * Null until the first reload; reloadAllGroups replaces the map object rather than clearing
     * it, so a caller holding the old map keeps a complete snapshot.
     */
    public ConcurrentMap<String, GroupInfo> groups;

    public static GroupCache getInstance() {
        if (instance == null) {
            instance = new GroupCache();
        }
        return instance;
    }

    // 重新加载缓存后，用缓存中的群信息替换列表中 id 相同的项
    public void fillFromCache(List<GroupInfo> list) {
        reloadAllGroups();
        if (list == null) {
            return;
        }

        // Reloads on every call, so matching uses fresh SDK data. Remove then add at the same
        // index keeps list order and size; items with no cached match stay as they are.
        for (int i = 0; i < list.size(); i++) {
            GroupInfo local = list.get(i);
            for (GroupInfo group : groups.values()) {
                if (TextUtils.equals(local.getId(), group.getId())) {
                    list.remove(i);
                    list.add(i, group);
                    break;
                }
            }
        }
    }

    // 调用EMSDK，刷新全部数据到缓存
    public void reloadAllGroups() {
        ConcurrentHashMap<String, GroupInfo> map = new ConcurrentHashMap<>();
        List<EMGroup> list = EMClient.getInstance()
                .groupManager()
                .getAllGroups();
        if (list != null) {
            for (EMGroup group : list) {
                GroupInfo cached = new GroupInfo(group);
                map.put(cached.getId(), cached);
            }
        }
        // The new map is filled before it is assigned; a null SDK list leaves an empty map rather
        // than null.
        this.groups = map;
    }

    // 单条刷新群信息缓存
    public void refreshGroup(String groupId) {
        EMClient client = EMClient.getInstance();
        EMGroup group = client.groupManager().getGroup(groupId);
        // When the SDK no longer knows the id, the cached entry is left unchanged.
        if (group != null) {
            putGroup(group);
        }
    }

    public void putGroup(EMGroup group) {
        if (group == null) {
            return;
        }
        GroupInfo cached = new GroupInfo(group);
        putCachedGroup(cached);
    }

    /**
     * While the map is still null, the full reload stands in for the put and info itself is not
     * stored; entries without an EMGroup are ignored.
     */
    public void putCachedGroup(GroupInfo info) {
        if (groups == null) {
            reloadAllGroups();
            return;
        }
        if (info != null && info.getEmGroup() != null) {
            groups.put(info.getId(), info);
        }
    }

    public List<GroupInfo> getAllGroups() {
        if (groups == null) {
            reloadAllGroups();
        }
        return new ArrayList<>(groups.values());
    }

    public GroupInfo getGroup(String conversationId) {
        if (groups == null) {
            reloadAllGroups();
        }
        GroupInfo cached = groups.get(conversationId);
        // A miss asks the SDK for that one id and caches the result; null comes back when the SDK
        // has no such group either.
        if (cached == null) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(conversationId);
            if (group != null) {
                cached = new GroupInfo(group);
                groups.put(cached.getId(), cached);
            }
        }
        return cached;
    }
}
