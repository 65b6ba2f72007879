package com.elnoren.mobile.group;

/**
 * A menu entry of an extended group's tab: a web page, shown to the users that "user" names.
 */
public class LearningCommMenu {
    private int type;
    private String name;
    private String user;
    private String url;
    private int toolbarType;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUser() {
        return user;
    }

    public String getUrl() {
        return url;
    }

    public int getToolbarType() {
        return toolbarType;
    }
}
