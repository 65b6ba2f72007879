package app.resource;

import com.elnoren.mobile.resource.Resource;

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
}
