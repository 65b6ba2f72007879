/*
 * Holds one recent-record row, with the resource kept as JSON text. getResource parses
 * resourceJson into a Resource the first time it is asked and caches it. Later calls return the
 * cached object until setResource replaces it. setResourceJson does not clear the cache, so after
 * the first parse a new JSON string is not seen by getResource.
 */
package com.elnoren.mobile.resource.ui;

import com.elnoren.mobile.resource.Resource;

import common.json.JsonUtils;

/**
 * A recent-record row of a user: the resource as JSON, its pin state (topSign 0 is unpinned), its place in the
 * list (orderNumber) and how often it was opened. resource is the parsed resourceJson, read when first asked for.
 */
public class ResourceLog {
    private String userId;
    private String cataid;
    private String key;
    private int topSign;
    private String resourceJson;
    private long updateTime;
    private int orderNumber;
    private int recordCount;
    /**
     * The cache filled by getResource, or set directly through setResource.
     */
    private Resource resource;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getTopSign() {
        return topSign;
    }

    public void setTopSign(int topSign) {
        this.topSign = topSign;
    }

    public String getResourceJson() {
        return resourceJson;
    }

    public void setResourceJson(String resourceJson) {
        this.resourceJson = resourceJson;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public Resource getResource() {
        // JSON is parsed only when nothing is cached and text exists; with null JSON and no cache
        // every call returns null.
        if (resource == null && resourceJson != null) {
            resource = JsonUtils.fromJson(resourceJson, Resource.class);
        }
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }
}
