package app.core.group.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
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

    public static void openGroupProfile(Activity activity, Group group) {
        activity.startActivity(new Intent(activity, GroupProfileEditorActivity.class)
                .putExtra("group", group));
    }

    public static void openResourceManage(Activity activity, String groupId, String bbsid, int from, int requestCode) {
        activity.startActivityForResult(new Intent(activity, GroupResourceManageActivity.class)
                .putExtra("groupId", groupId).putExtra("bbsId", bbsid).putExtra("from", from), requestCode);
    }
}
