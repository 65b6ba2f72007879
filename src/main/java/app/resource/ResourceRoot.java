package app.resource;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;

import java.util.ArrayList;
import java.util.List;

import app.core.common.base.AppContext;
import app.resource.db.RecentRecordDao;

/**
 * The root of the signed-in user's resource tree; its sub-resources are the user's top-level resources.
 */
public class ResourceRoot {
    private static final ResourceRoot INSTANCE = new ResourceRoot();

    private final Resource root = new Resource();

    public static ResourceRoot getInstance() {
        return INSTANCE;
    }

    public Resource getRoot() {
        return root;
    }

    /**
     * The keys of the joinable courses (Resource.CATA_COURSE) that the user holds among the resources stored on the
     * device for them; none known, the server's join flag decides.
     */
    public List<String> queryCourses(String uid) {
        List<String> courses = new ArrayList<>();
        for (ResourceLog log : RecentRecordDao.getInstance(AppContext.getInstance().getContext()).getUserRecords(uid)) {
            if (Resource.CATA_COURSE.equals(log.getCataid())) {
                courses.add(log.getKey());
            }
        }
        return courses;
    }
}
