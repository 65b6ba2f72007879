/*
 * A lazily created singleton that mirrors a JSON list in SharedPreferences into LiveData. save and
 * remove build a new list without the given account, write it and publish it, so observers see
 * every change. The constructor, save and remove all call setValue, which must run on the main
 * thread, so the first getInstance must also happen there.
 */
package shared.core.app.login.account.cache;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.study.account.cache.LoginCache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.core.common.base.AppContext;

/**
 * The saved sign-ins, the latest first.
 */
public class LoginCacheStore {
    private static final String PREFS = "login_cache";
    private static final String KEY = "caches";
    /**
     * This is created on the first getInstance; the synchronized accessor ensures only one is
     * built.
     */
    private static LoginCacheStore instance;

    private final MutableLiveData<List<LoginCache>> caches = new MutableLiveData<>();

    private LoginCacheStore() {
        String json = prefs().getString(KEY, null);
        List<LoginCache> list = json == null ? null
                : new Gson().<List<LoginCache>>fromJson(json, new TypeToken<List<LoginCache>>() {}.getType());
        caches.setValue(list == null ? new ArrayList<>() : list);
    }

    public static synchronized LoginCacheStore getInstance() {
        if (instance == null) {
            instance = new LoginCacheStore();
        }
        return instance;
    }

    public MutableLiveData<List<LoginCache>> getCaches() {
        return caches;
    }

    public void save(String account, String password) {
        // Any existing entry for the account is dropped before it is re-added in front; for
        // example, [a, b] saved with b becomes [b, a].
        List<LoginCache> list = without(account);
        list.add(0, new LoginCache(account, password));
        update(list);
    }

    public void remove(String account) {
        update(without(account));
    }

    /**
     * This builds a fresh list rather than editing the current one, so a list observers already
     * hold never changes under them.
     */
    private List<LoginCache> without(String account) {
        List<LoginCache> list = new ArrayList<>();
        for (LoginCache cache : caches.getValue()) {
            // Every entry matching the account is left out; each stored entry needs a non-null
            // account.
            if (!cache.getAccount().equals(account)) {
                list.add(cache);
            }
        }
        return list;
    }

    private void update(List<LoginCache> list) {
        // apply persists in the background, while the LiveData updates at once.
        prefs().edit().putString(KEY, new Gson().toJson(list)).apply();
        caches.setValue(list);
    }

    private static SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
