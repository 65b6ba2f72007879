package com.elnoren.mobile.personalinfo.dynamic;

/**
 * How many short videos and subjects a user shares; -1 while not known.
 */
public class TabDataCounter {
    private int zhiVideoCount = -1;
    private int subjectCount = -1;

    public int getZhiVideoCount() {
        return zhiVideoCount;
    }

    public int getSubjectCount() {
        return subjectCount;
    }
}
