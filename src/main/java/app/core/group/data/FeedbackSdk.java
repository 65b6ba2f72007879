package app.core.group.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.ResourceTopicListFragment;
import com.elnoren.mobile.group.ui.GroupProfileEditorActivity;
import com.elnoren.mobile.group.ui.GroupResourceManageActivity;
import com.elnoren.mobile.group.ui.TopicSearchActivity;
import com.elnoren.mobile.resource.Resource;

/**
 * The group screens that live elsewhere (search, profile, resource management), and the root folder of a
 * group's resources.
 */
public class FeedbackSdk {
    /** The catalogue id of a group's resource folders. */
    public static final String CATA_GROUP_FOLDER = "100000019";

    public static Resource rootFolder(Context context) {
        Resource folder = new Resource();
        folder.setCataid(CATA_GROUP_FOLDER);
        folder.setKey("0");
        return folder;
    }

    public static void openTopicSearch(Activity activity, Group group, TopicFolder folder, CourseGroupClassItem classItem,
                                       ChatCourseInfo clazzData) {
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        args.putParcelable("folder", folder);
        args.putParcelable("courseGroupClassInfo", classItem);
        args.putParcelable("clazzData", clazzData);
        activity.startActivity(new Intent(activity, TopicSearchActivity.class).putExtra("args", args));
    }

    /**
     * The group's settings. What they answer (a changed group, or that the user left it) goes to the group home that
     * the screen shows, under the request code that it reads (65026, as from the group info).
     */
    public static void openGroupProfile(Activity activity, Group group) {
        Intent intent = new Intent(activity, GroupProfileEditorActivity.class).putExtra("group", group);
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ResourceTopicListFragment) {
                fragment.startActivityForResult(intent, 65026);
                return;
            }
        }
        activity.startActivity(intent);
    }

    public static void openResourceManage(Activity activity, String groupId, String bbsid, int from, int requestCode) {
        activity.startActivityForResult(new Intent(activity, GroupResourceManageActivity.class)
                .putExtra("groupId", groupId).putExtra("bbsId", bbsid).putExtra("from", from), requestCode);
    }
}
