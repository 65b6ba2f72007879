package lib.app.mobile.circle.folder;

import com.elnoren.mobile.group.bean.CourseGroupClassItem;

/**
 * The class filter that a course group's topic requests carry.
 */
public class CourseClassHelper {
    /** The class id to send ("" for none or the all-classes item "-1"); type 1 asks for the class's own topics. */
    public static String getParam(CourseGroupClassItem item, int type) {
        if (item == null || item.getClassId() == null || "-1".equals(item.getClassId())) {
            return "";
        }
        return type == 1 ? item.getClassId() : item.getClassBbsid();
    }
}
