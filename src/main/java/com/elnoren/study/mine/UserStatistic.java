package com.elnoren.study.mine;

/**
 * A user's statistics, the first of the stat server's list (apis/stat/getUserStatistic).
 */
public class UserStatistic {
    /** Followed users. */
    private long num16;
    /** Fans. */
    private long num17;

    public long getNum16() {
        return num16;
    }

    public long getNum17() {
        return num17;
    }
}
