/*
 * Serializable picking limits: callers fill it through setters, and CloudFragment reads it back to
 * filter the list and cap checks.
 */
package com.elnoren.mobile.clouddisk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * What may be picked from the cloud disk: how many, which extensions, which category.
 */
public class CloudSelectRules implements Serializable {
    /**
     * CloudFragment applies this limit only when it is above 0; at 0 or less any number may be
     * checked.
     */
    private int maxCount;
    private int titleClickAble;
    private int folderEnable;
    /**
     * A null or empty list accepts every extension; otherwise each entry is compared with the
     * file's lowercased extension.
     */
    private List<String> supportExp;
    private List<String> subscribeSupportExp;
    /**
     * Null means all categories; otherwise it must match a CloudFragment.Category name exactly.
     */
    private String filterType;

    public int getMaxCount() {
        return maxCount;
    }

    public int getFolderEnable() {
        return folderEnable;
    }

    public List<String> getSupportExp() {
        return supportExp;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setTitleClickAble(int titleClickAble) {
        this.titleClickAble = titleClickAble;
    }

    public void setFolderEnable(int folderEnable) {
        this.folderEnable = folderEnable;
    }

    public void setSupportExp(List<String> supportExp) {
        this.supportExp = supportExp;
    }

    public void setSubscribeSupportExp(List<String> subscribeSupportExp) {
        this.subscribeSupportExp = subscribeSupportExp;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }
}
