package com.fanzhou.to;

/** The unit a department list belongs to. */
public class DeptUnit {
    private String name;

    public String getName() {
        return name;
    }
}
