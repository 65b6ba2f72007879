package com.fanzhou.loader;

import java.util.List;

/** A server reply whose data is one page of a list. */
public class OffsetDataList<T> {
    private int result;
    private Page<T> data;

    public int getResult() {
        return result;
    }

    public Page<T> getData() {
        return data;
    }

    public static class Page<T> {
        private List<T> list;

        public List<T> getList() {
            return list;
        }
    }
}
