package app.core.mobile.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the IM server's view of the user in step with the app's settings.
 */
public class ContactEventListener {

    /**
     * Makes the groups the IM server sends no pushes of for the user exactly the given ones; nothing when uid is not
     * the user signed in to the IM.
     */
    public static void saveNoDisturbGroups(Context context, List<String> groupIds, String uid) {
        if (TextUtils.isEmpty(uid) || !uid.equals(EMClient.getInstance().getCurrentUser())) {
            return;
        }
        List<String> turnedOn = new ArrayList<>(EMClient.getInstance().pushManager().getNoPushGroups());
        turnedOn.removeAll(groupIds);
        if (!turnedOn.isEmpty()) {
            EMClient.getInstance().pushManager().updatePushServiceForGroup(turnedOn, false);
        }
        if (!groupIds.isEmpty()) {
            EMClient.getInstance().pushManager().updatePushServiceForGroup(new ArrayList<>(groupIds), true);
        }
    }
}
