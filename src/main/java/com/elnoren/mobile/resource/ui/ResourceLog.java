package com.elnoren.mobile.resource.ui;

import com.elnoren.mobile.resource.Resource;

/**
 * A record of a used resource, kept by category and key.
 */
public class ResourceLog {
    private final Resource resource;

    public ResourceLog(Resource resource) {
        this.resource = resource;
    }

    public String getCataid() {
        return resource.getCataid();
    }

    public String getKey() {
        return resource.getKey();
    }

    public Resource getResource() {
        return resource;
    }
}
