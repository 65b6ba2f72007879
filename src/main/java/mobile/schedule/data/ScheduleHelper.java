package mobile.schedule.data;

import android.content.Context;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import common.util.PreferenceUtils;

/**
 * The signed-in user's pending schedules, as the schedule store keeps their count.
 */
public class ScheduleHelper {
    public static final String PREFS = "schedule";

    public static int getScheduleCount(Context context) {
        Account account = AccountManager.getInstance().getAccount();
        if (account == null) {
            return 0;
        }
        return PreferenceUtils.getInt(context, PREFS, "count_" + account.getPuid(), 0);
    }
}
