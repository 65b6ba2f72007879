package com.elnoren.mobile.player.course.model;

import java.io.Serializable;

/**
 * A test placed in a course video: the second it pops up at, its page and whether it is done.
 */
public class TestItem implements Serializable {
    private String id;
    private int startTime;
    private String url;
    private boolean finished;

    public String getId() {
        return id;
    }

    public int getStartTime() {
        return startTime;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
