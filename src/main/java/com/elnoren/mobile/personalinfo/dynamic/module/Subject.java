/*
 * A user's subject as a normal list row. SubjectListViewModel opens its url in a web page titled
 * with its title.
 */
package com.elnoren.mobile.personalinfo.dynamic.module;

import ui.list.ListItem;

/**
 * A subject a user shares: its title and page.
 */
public class Subject implements ListItem {
    private String id;
    private String title;
    private String url;

    @Override
    public int getItemType() {
        return TYPE_NORMAL;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
