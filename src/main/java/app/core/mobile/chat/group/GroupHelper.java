package app.core.mobile.chat.group;

import android.text.TextUtils;

import com.hyphenate.chat.EMGroup;

import org.json.JSONObject;

import app.core.feature.chat.model.GroupInfo;

/**
 * Reads a chat group's settings, which the app keeps as JSON in the group's description.
 */
public class GroupHelper {
    /** Whether the group is a course's class chat (its description names a course). */
    public static boolean isAllowed(EMGroup group) {
        try {
            if (group != null && !TextUtils.isEmpty(group.getDescription())) {
                return !TextUtils.isEmpty(new JSONObject(group.getDescription()).optString("courseid"));
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean isAllowed(GroupInfo group) {
        return group != null && isAllowed(group.getEmGroup());
    }
}
