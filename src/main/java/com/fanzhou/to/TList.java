package com.fanzhou.to;

import java.util.List;

/** One page of a list. */
public class TList<T> {
    private List<T> list;
}
