package com.elnoren.mobile.group;

import java.util.List;

/**
 * A tab of an extended group: its type (1-3 web pages, 4 topics, 5 resources), page and search URLs, menus.
 */
public class LearningCommunity {
    private int type;
    private String url;
    private String name;
    private String searchUrl;
    private List<LearningCommMenu> menu;

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public List<LearningCommMenu> getMenu() {
        return menu;
    }
}
