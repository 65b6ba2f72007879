package app.core.common.base;

import android.content.Context;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

/**
 * Holds the application context; the application sets it when it starts.
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    private Context context;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /** The uid of the signed-in user, or null when signed out. */
    public String getUserId() {
        Account account = AccountManager.getInstance().getAccount();
        return account != null ? account.getUid() : null;
    }
}
