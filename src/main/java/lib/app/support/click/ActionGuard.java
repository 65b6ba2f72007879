package lib.app.support.click;

import android.content.Context;

import com.elnoren.study.account.AccountManager;

/**
 * Whether the user may act on content: guests may only look.
 */
public class ActionGuard {
    public static boolean canOperate(Context context) {
        return AccountManager.getInstance().getAccount() != null && !AccountManager.getInstance().isGuest();
    }
}
