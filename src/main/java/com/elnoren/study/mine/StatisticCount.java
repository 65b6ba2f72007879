package com.elnoren.study.mine;

/**
 * A user's statistic counts (apis/statistic/getUserStatistic).
 */
public class StatisticCount {
    private long totalPraiseCount;

    public long getTotalPraiseCount() {
        return totalPraiseCount;
    }
}
