package com.elnoren.mobile.study.home.mainpage2.active.bean;

import com.elnoren.mobile.resource.Resource;

/**
 * An activity of the feed: its resource and, for a course, whether the user has joined it (1).
 */
public class MainActiveData {
    private final Resource resource;
    private int state;

    public MainActiveData(Resource resource) {
        this.resource = resource;
    }

    public Resource getResource() {
        return resource;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
