package e.g.v.l2.homeapi;

import android.content.Context;

import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeManager;

/**
 * The user's current invite code: the active one of the codes last fetched.
 */
public class InviteCodeHelper {
    /** Null when no code is active or none was fetched yet. */
    public static InviteCode getInviteCode(Context context) {
        InviteCodeData data = InviteCodeManager.getInstance().getCachedData();
        if (data == null || data.getList() == null) {
            return null;
        }
        for (InviteCode code : data.getList()) {
            if (code != null && code.getIsActive() == 1) {
                return code;
            }
        }
        return null;
    }
}
