/*
 * Keeps a set of group ids for each signed-in account in the "chat_settings" preferences, stored
 * as one comma-joined string under a key built from the account's uid. Every public method first
 * calls load(), which reads the preferences again only when the account key differs from the one
 * last loaded, so switching accounts swaps the set. Each change rewrites the whole string with
 * apply(). All public methods are synchronized on the class, because they share the static set.
 */
package app.core.mobile.chat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.core.common.base.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The signed-in user's no-disturb groups, kept on the device.
 */
public class NoDisturbGroupStore {
    private static final Set<String> groupIds = new LinkedHashSet<>();
    /**
     * This is the key the set was last read for. It is null until the first load, so the first
     * call always reads the preferences.
     */
    private static String loadedFor;

    public static synchronized List<String> getGroupIds() {
        load();
        // Returns a copy, so callers cannot change the shared set.
        return new ArrayList<>(groupIds);
    }

    public static synchronized void add(String groupId) {
        load();
        groupIds.add(groupId);
        prefs().edit().putString(key(), TextUtils.join(",", groupIds)).apply();
    }

    public static synchronized void remove(String groupId) {
        load();
        groupIds.remove(groupId);
        prefs().edit().putString(key(), TextUtils.join(",", groupIds)).apply();
    }

    /** Replaces the stored groups with the list. */
    public static synchronized void save(List<String> ids) {
        load();
        groupIds.clear();
        // The LinkedHashSet drops duplicate ids and keeps the order in which each id first
        // appeared.
        groupIds.addAll(ids);
        prefs().edit().putString(key(), TextUtils.join(",", groupIds)).apply();
    }

    private static void load() {
        String key = key();
        if (key.equals(loadedFor)) {
            return;
        }
        loadedFor = key;
        groupIds.clear();
        String saved = prefs().getString(key, "");
        if (!saved.isEmpty()) {
            // For example, "a,b" is read back as the two ids a and b.
            groupIds.addAll(Arrays.asList(saved.split(",")));
        }
    }

    private static String key() {
        Account account = AccountManager.getInstance().getAccount();
        // Without an account, the key has no uid after its prefix.
        return "noDisturbGroups_" + (account != null ? account.getUid() : "");
    }

    private static SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences("chat_settings", Context.MODE_PRIVATE);
    }
}
