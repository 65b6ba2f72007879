package com.elnoren.mobile.study.home.mainpage2.active.bean;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * One page of activities: the resources, whether it is the last page (1), and the cursor that asks
 * for the next one.
 */
public class ActiveListData {
    private List<Resource> list;
    private int lastPage;
    private long lastValue;

    public List<Resource> getList() {
        return list;
    }

    public int getLastPage() {
        return lastPage;
    }

    public long getLastValue() {
        return lastValue;
    }
}
