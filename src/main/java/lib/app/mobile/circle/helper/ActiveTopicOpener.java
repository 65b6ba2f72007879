/*
 * Starts the mission screen for an activity topic's attachment, passing the mission's aid as the
 * "aid" extra; a missing attachment or missing mission opens nothing.
 */
package lib.app.mobile.circle.helper;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.ui.GroupMissionActivity;

/**
 * Opens the activity (mission) that an activity topic's attachment carries.
 */
public class ActiveTopicOpener {
    private static final ActiveTopicOpener INSTANCE = new ActiveTopicOpener();

    public static ActiveTopicOpener getInstance() {
        return INSTANCE;
    }

    public void open(Activity activity, Attachment attachment) {
        // Both checks come before getAid(), so neither null can reach the intent.
        if (attachment == null || attachment.getAtt_mission() == null) {
            return;
        }
        activity.startActivity(new Intent(activity, GroupMissionActivity.class)
                .putExtra("aid", attachment.getAtt_mission().getAid()));
    }
}
