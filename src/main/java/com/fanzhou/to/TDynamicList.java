package com.fanzhou.to;

import java.util.List;

/**
 * One page of a dynamic list with the cursor of the next page (index_updateTime -1 after the last page).
 */
public class TDynamicList<T> {
    private long index_updateTime;
    private int index_Id;
    private List<T> list;

    public long getIndex_updateTime() {
        return index_updateTime;
    }

    public int getIndex_Id() {
        return index_Id;
    }

    public List<T> getList() {
        return list;
    }
}
