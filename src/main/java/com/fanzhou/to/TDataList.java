package com.fanzhou.to;

import java.util.List;

/** A server reply: result 1 with a list under data. */
public class TDataList<T> {
    private int result;
    private List<T> data;
}
