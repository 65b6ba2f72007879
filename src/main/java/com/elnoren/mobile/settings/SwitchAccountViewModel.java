/*
 * Backs the account-switching screen. It exposes the saved local accounts and a loading flag as
 * LiveData, and runs switch and logout requests through the global AccountManager. A switch or
 * logout first records the account being left. For a non-guest it also raises the logout flag and
 * waits delayMillis on mainHandler before signing out. The screen reads the flags through
 * isLogoutPending, isLoginPending and getLoadingMessage, and they stay raised until the caller
 * lowers them with setLoginPending or setLogoutPending.
 */
package com.elnoren.mobile.settings;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.webkit.CookieManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.account.LoginParams;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.settings.account.LocalAccount;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.core.account.callback.SwitchCallback;
import app.core.mobile.account.data.store.AccountDataStore;
import app.login.LoginIntents;
import app.core.mobile.settings.storage.LocalAccountRepository;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class SwitchAccountViewModel extends AndroidViewModel {

    /**
     * Delay in milliseconds between raising the logout flag and signing out, used by both switchTo
     * and logout.
     */
    public static final long delayMillis = 500;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs this
     * view model; the delayed switch and logout runnables run there.
     */
    public final Handler mainHandler = new Handler();
    public MediatorLiveData<Boolean> loading = new MediatorLiveData<>();
    public MediatorLiveData<List<LocalAccount>> accounts = new MediatorLiveData<>();
    public boolean logoutPending;
    public boolean loginPending;
    /**
     * Set by switchTo and logout from the signed-in account; cleared only by
     * setLogoutPending(false).
     */
    public Account currentAccount; //待登出的账号
    /**
     * Set by switchTo; cleared only by setLoginPending(false).
     */
    public LocalAccount targetAccount; //待登录的账号


    public SwitchAccountViewModel(@NonNull Application application) {
        super(application);
        loading.setValue(false);
    }


    /**
     * An unset value counts as false. setLoading posts asynchronously, so a value just passed to
     * it may not be visible here yet.
     */
    public boolean isLoading() {
        Boolean value = loading.getValue();
        return value != null ? value : false;
    }

    /**
     * postValue may be called from any thread; observers receive the value later on the main
     * thread.
     */
    public void setLoading(boolean isLoading) {
        loading.postValue(isLoading);
    }


    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<List<LocalAccount>> getAccounts() {
        return accounts;
    }

    /**
     * Matches by puid only, against whichever account AccountManager reports as signed in at the
     * moment of the call.
     */
    public boolean isCurrentAccount(LocalAccount account) {
        Account currentAccount = AccountManager.getInstance().getAccount();
        return Objects.equals(currentAccount.getPuid(), account.getPuid());
    }

    /**
     * Removes the account from the data store first; the result reports only whether the
     * repository deleted at least one entry.
     */
    public boolean removeAccount(LocalAccount account) {
        AccountDataStore.getInstance().remove(account.getAccount());
        return LocalAccountRepository.delete(getApplication(), account) > 0;
    }

    /**
     * An empty store means the signed-in account was never saved, so it is built from the current
     * account and that URL's cookies, saved, and added; the posted list therefore always has at
     * least one entry.
     */
    public void loadAccounts() {
        List<LocalAccount> accounts = LocalAccountRepository.load(getApplication());
        if (accounts.isEmpty()) { //此时说明之前并没有缓存当前账号, 须要补上
            Account account = AccountManager.getInstance().getAccount();
            String cookies = CookieManager.getInstance().getCookie("https://sso.example/");
            final LocalAccount localAccount = LocalAccountRepository.create(account, cookies);
            LocalAccountRepository.save(getApplication(), localAccount);
            accounts.add(localAccount);
        }
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // The comparator swaps its arguments, so the list ends in the reverse of LocalAccount's
        // natural order.
        Collections.sort(accounts, new Comparator<LocalAccount>() {
            @Override
            public int compare(LocalAccount lhs, LocalAccount rhs) {
                return rhs.compareTo(lhs);
            }
        });
        this.accounts.postValue(accounts);
    }

    /**
     * With the flag raised, a null account asks whether any login is pending and gets true;
     * otherwise only a puid equal to targetAccount's matches. Example: target puid 7 with account
     * puid 7 gives true, and account puid 8 gives false.
     */
    public boolean isLoginPending(LocalAccount account) {
        if (!loginPending) return false;
        if (null == account) return true;
        if (null == targetAccount) return false;
        return false != Objects.equals(account.getPuid(), targetAccount.getPuid());
    }

    /**
     * Same rules as isLoginPending, compared against currentAccount, the account being signed out.
     */
    public boolean isLogoutPending(LocalAccount account) {
        if (!logoutPending) return false;
        if (null == account) return true;
        if (null == currentAccount) return false;
        return false != Objects.equals(account.getPuid(), currentAccount.getPuid());
    }

    /**
     * Logout is checked first, so an account that is both leaving and target gets the logging-out
     * text; null means no message.
     */
    public String getLoadingMessage(LocalAccount account) {
        if (isLogoutPending(account)) {
            return getApplication().getString(R.string.settings_logging_out);
        }
        if (isLoginPending(account)) {
            return getApplication().getString(R.string.settings_logging_in);
        }
        return null;
    }

    /**
     * Lowering the flag also forgets the target, so a later check cannot match a stale account.
     */
    public void setLoginPending(boolean loginPending) {
        this.loginPending = loginPending;
        if (!this.loginPending) {
            this.targetAccount = null;
        }
    }

    public void setLogoutPending(boolean logoutPending) {
        this.logoutPending = logoutPending;
        if (!this.logoutPending) {
            this.currentAccount = null;
        }
    }

    /**
     * Guests switch at once without the flag; for others the runnable checks isFinishing so
     * nothing happens if the activity is closing when delayMillis ends.
     */
    public void switchTo(final AppCompatActivity activity, final LocalAccount account, final SwitchCallback callback) {
        currentAccount = AccountManager.getInstance().getAccount();
        targetAccount = account;
        // When isGuest() is false, only the logout flag is raised. The switch then runs after
        // delayMillis, giving observers a moment to show the logging-out message. The pending
        // flags are not cleared here.
        if (!AccountManager.getInstance().isGuest()) {
            setLogoutPending(true);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity.isFinishing()) {
                        return;
                    }
                    switchAccount(activity, account, callback);
                }
            }, delayMillis);
            return;
        }
        switchAccount(activity, account, callback);
    }

    private void switchAccount(AppCompatActivity activity, LocalAccount account, SwitchCallback callback) {
        // signOut() always runs before either switch call.
        AccountManager.getInstance().signOut();
        // Saved switch info takes precedence; only without it are the stored cookies passed.
        if (account.getSwitchInfo() != null) {
            AccountManager.getInstance().b(activity, account.getSwitchInfo(), callback);
        } else {
            AccountManager.getInstance().a(activity, account.getCookies(), callback);
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK replaces the whole task with the main tabs, and finish closes the
     * caller as well.
     */
    public void returnToMainTab(Activity activity) {
        Intent intent = new Intent(activity, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    private void logoutAndLogin(Activity activity) {
        AccountManager.getInstance().signOut();
        activity.startActivity(LoginIntents.createLoginIntentWithParams(
                activity, LoginParams.create(1)));
    }

    /**
     * Same pattern as switchTo: guests sign out at once, others raise the logout flag and sign out
     * after delayMillis unless the activity is finishing.
     */
    public void logout(final Activity activity) {
        currentAccount = AccountManager.getInstance().getAccount();
        if (!AccountManager.getInstance().isGuest()) {
            setLogoutPending(true);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity.isFinishing()) {
                        return;
                    }
                    logoutAndLogin(activity);
                }
            }, delayMillis);
            return;
        }
        logoutAndLogin(activity);
    }

    /**
     * startActivities stacks both in one cleared task in order, so the switch screen sits beneath
     * login and is shown when login is left.
     */
    public void openSwitchAccount(Activity activity) {
        Intent main = new Intent(activity, SwitchAccountActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivities(new Intent[]{
                main,
                LoginIntents.createLoginIntentWithParams(
                        activity, LoginParams.create(1))
        });
    }
}
