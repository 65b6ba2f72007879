package app.resource;

import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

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
     * The keys of the courses the user has joined. Nothing in the tree loads the user's resource tree
     * onto the device, so none is known here and the server's join flag decides.
     */
    public List<String> queryCourses(String uid) {
        return new ArrayList<>();
    }
}
