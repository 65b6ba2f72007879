package com.elnoren.mobile.study.home.mainpage2.bean;

/**
 * One tab of the home page: key names the page it shows. initialize and showToTop are the page's
 * state while it is in the pager.
 */
public class MainPageTab {
    private String key;
    private String name;
    private boolean defaultSelected;
    private boolean writeNote;
    private transient boolean initialize;
    private transient boolean showToTop;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDefaultSelected() {
        return defaultSelected;
    }

    public void setDefaultSelected(boolean defaultSelected) {
        this.defaultSelected = defaultSelected;
    }

    /** Whether the write-note button is offered on this tab. */
    public boolean isWriteNote() {
        return writeNote;
    }

    public boolean isInitialize() {
        return initialize;
    }

    public void setInitialize(boolean initialize) {
        this.initialize = initialize;
    }

    public boolean isShowToTop() {
        return showToTop;
    }

    public void setShowToTop(boolean showToTop) {
        this.showToTop = showToTop;
    }
}
