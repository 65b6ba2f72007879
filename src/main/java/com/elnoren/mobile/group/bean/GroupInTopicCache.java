package com.elnoren.mobile.group.bean;

/**
 * A cached reply of a group's topic list.
 */
public class GroupInTopicCache {
    private String cacheContent;

    public String getCacheContent() {
        return cacheContent;
    }

    public void setCacheContent(String cacheContent) {
        this.cacheContent = cacheContent;
    }
}
