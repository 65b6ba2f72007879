package app.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own resources on this device.
 */
public class ResourceRoot {
    private static final ResourceRoot INSTANCE = new ResourceRoot();

    public static ResourceRoot getInstance() {
        return INSTANCE;
    }

    /**
     * The keys of the courses the user has joined. Nothing in the tree loads the user's resource tree
     * onto the device, so none is known here and the server's join flag decides.
     */
    public List<String> queryCourses(String uid) {
        return new ArrayList<>();
    }
}
