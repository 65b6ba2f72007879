package com.fanzhou.to;

/** The page header of a department list: the number of pages. */
public class DeptPh {
    private int pageNum;

    public int getPageNum() {
        return pageNum;
    }
}
