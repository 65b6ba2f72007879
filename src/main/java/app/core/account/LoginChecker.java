package app.core.account;

import android.content.Context;

import com.elnoren.study.account.AccountManager;

import app.common.util.ToastUtils;

/**
 * Whether a signed-in account (not a guest) is there; otherwise the user is told, or sent to sign in.
 */
public class LoginChecker {
    /** quiet: only answer, without telling the user. */
    public static boolean checkLogin(Context context, boolean quiet) {
        AccountManager manager = AccountManager.getInstance();
        if (manager.getAccount() != null && !manager.isGuest()) {
            return true;
        }
        if (!quiet) {
            ToastUtils.show(context, "请先登录");
            manager.toLogin();
        }
        return false;
    }
}
