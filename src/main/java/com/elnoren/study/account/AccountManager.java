/*
 * Keeps the signed-in account as JSON in private SharedPreferences and mirrors it in a LiveData
 * that getAccount reads; the constructor restores it on first use of the singleton. login posts a
 * form with OkHttp, then hands the reply to onLoginResponse on the main thread. onLoginResponse
 * stores the user, sets the LiveData and notifies the keyed AccountListener and AccountCallback
 * maps. signOut and updateAccount change the same prefs entry and LiveData together, so the two
 * stay in step.
 */
package com.elnoren.study.account;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.study.account.model.Account;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import app.account.AccountCallback;
import app.account.AccountListener;
import app.account.AccountUpdater;
import app.core.study.account.AccountCallback2;
import app.login.LoginIntents;

import app.core.base.net.ApiClient;
import app.core.common.base.AppContext;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import shared.core.account.callback.AccountListenerAdapter;
import shared.core.account.callback.LoginResultListener;

/**
 * Signs the user in against the passport server and keeps the signed-in account.
 */
public class AccountManager {
    public static final String LOGIN_URL = "https://passport.example/api/login";
    private static final String PREFS = "account";
    private static final String KEY_ACCOUNT = "account";

    private static AccountManager instance;

    /**
     * OkHttp calls back on its own threads. Work that touches the LiveData or the listeners is
     * posted here, because MutableLiveData.setValue must run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MutableLiveData<Account> accountData = new MutableLiveData<>();
    private final Gson gson = new Gson();
    /**
     * Entries are keyed, so an owner can replace or remove its own. LinkedHashMap keeps the notify
     * order equal to the insertion order. The loops copy the values to an array first, so a
     * listener may remove itself during the call.
     */
    private final Map<Object, AccountListener> accountListeners = new LinkedHashMap<>();
    private final Map<Object, AccountCallback> accountCallbacks = new LinkedHashMap<>();

    private AccountManager() {
        // This runs on whatever thread first calls getInstance. When an account is stored,
        // setValue requires that first call to come from the main thread.
        String json = prefs().getString(KEY_ACCOUNT, null);
        if (json != null) {
            accountData.setValue(gson.fromJson(json, Account.class));
        }
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The signed-in account, or null. */
    public Account getAccount() {
        return accountData.getValue();
    }

    /** No account is signed in. */
    public boolean isGuest() {
        return getAccount() == null;
    }

    /** Calls onLoggedIn whenever an account is signed in, at once if one already is. */
    public void observeLogin(LifecycleOwner owner, AccountListenerAdapter listener) {
        // LiveData hands its current value to a newly active observer, so an account already
        // signed in fires onLoggedIn at once. The null set by signOut is skipped. The observer
        // goes away when the owner is destroyed.
        accountData.observe(owner, account -> {
            if (account != null) {
                listener.onLoggedIn();
            }
        });
    }

    /** Forgets the signed-in account. */
    public void signOut() {
        // Both the prefs entry and the LiveData are cleared before any onLogout runs, so listeners
        // already see a guest. onLogout fires only if someone was signed in, so a second signOut
        // is silent.
        prefs().edit().remove(KEY_ACCOUNT).apply();
        boolean wasSignedIn = getAccount() != null;
        accountData.setValue(null);
        if (wasSignedIn) {
            for (AccountListener listener : accountListeners.values().toArray(new AccountListener[0])) {
                listener.onLogout();
            }
        }
    }

    /** Opens the sign-in screen. */
    public void toLogin() {
        Context context = AppContext.getInstance().getContext();
        // The application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(LoginIntents.createLoginIntent(context).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Hears sign-in and sign-out until removed under the same key. */
    public void addAccountListener(Object key, AccountListener listener) {
        accountListeners.put(key, listener);
    }

    public void removeAccountListener(Object key) {
        accountListeners.remove(key);
    }

    /** Hears changes of the signed-in account until removed under the same key. */
    public void addAccountCallback(Object key, AccountCallback callback) {
        accountCallbacks.put(key, callback);
    }

    public void removeAccountCallback(Object key) {
        accountCallbacks.remove(key);
    }

    /** Sends the account and password to the server; the listener hears back on the main thread. */
    public void login(Context context, String account, String fid, String password, LoginResultListener listener) {
        // onStart runs on the caller's thread; every later listener call arrives through
        // mainHandler.
        listener.onStart();
        FormBody.Builder form = new FormBody.Builder().add("uname", account).add("password", password);
        // A null fid leaves the field out of the form.
        if (fid != null) {
            form.add("fid", fid);
        }
        Request request = new Request.Builder().url(LOGIN_URL).post(form.build()).build();
        ApiClient.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full here, off the main thread, because string() blocks on
                // the network.
                String body = response.body().string();
                mainHandler.post(() -> onLoginResponse(body, listener));
            }
        });
    }

    private void onLoginResponse(String body, LoginResultListener listener) {
        try {
            JSONObject json = new JSONObject(body);
            // A missing or false "result" counts as failure. When the server also sets needVerify,
            // onNavigate gets the account and phone, and onError is still called afterwards with
            // errorMsg.
            if (!json.optBoolean("result")) {
                if (json.optBoolean("needVerify")) {
                    listener.onNavigate(json.optString("account"), json.optString("phone"));
                }
                listener.onError(json.optString("errorMsg"));
                return;
            }
            // getJSONObject throws when "user" is absent, which ends in onError. The raw user JSON
            // is stored unchanged, so the saved form is exactly what the constructor later parses.
            String user = json.getJSONObject("user").toString();
            prefs().edit().putString(KEY_ACCOUNT, user).apply();
            Account account = gson.fromJson(user, Account.class);
            listener.onAccountResolved(json.optString("account"));
            // changed is true only when an account was already signed in. A first sign-in from
            // guest calls onLogin on the listeners but not onAccountChanged.
            boolean changed = getAccount() != null;
            accountData.setValue(account);
            for (AccountListener accountListener : accountListeners.values().toArray(new AccountListener[0])) {
                accountListener.onLogin();
            }
            if (changed) {
                for (AccountCallback callback : accountCallbacks.values().toArray(new AccountCallback[0])) {
                    callback.onAccountChanged();
                }
            }
            // onSuccess comes last, after storage and all notifications. An exception thrown by
            // any listener above reaches the catch and becomes onError instead.
            listener.onSuccess();
        } catch (Exception e) {
            listener.onError(e.getMessage());
        }
    }

    /** Hears changes of the signed-in account until the owner is destroyed. */
    public void observeAccount(LifecycleOwner owner, AccountCallback callback) {
        // The callback is its own key, so observing twice with the same callback keeps one entry.
        // The destroy observer removes it under that same key.
        addAccountCallback(callback, callback);
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    removeAccountCallback(callback);
                }
            }
        });
    }

    /** Changes the signed-in account; when the updater says it changed, keeps it and tells the callbacks. */
    public void updateAccount(AccountUpdater updater) {
        Account account = getAccount();
        // The updater edits the live Account in place and returns whether it changed anything.
        // With no account, or a false result, nothing is saved or announced.
        if (account == null || !updater.update(account)) {
            return;
        }
        prefs().edit().putString(KEY_ACCOUNT, gson.toJson(account)).apply();
        // Setting the same object again still dispatches to LiveData observers, so observeLogin
        // fires onLoggedIn after each update too.
        accountData.setValue(account);
        for (AccountCallback callback : accountCallbacks.values().toArray(new AccountCallback[0])) {
            callback.onAccountChanged();
        }
    }

    /** Runs the callback when an account is signed in, else opens the sign-in screen. */
    public void requireAccount(LifecycleOwner owner, AccountCallback2 callback) {
        // owner is not used. The callback runs at once or not at all; it is not run after a later
        // sign-in.
        if (isGuest()) {
            toLogin();
        } else {
            callback.onAccountReady();
        }
    }
}
