package com.elnoren.study.mine;

/**
 * A user's statistics, the first of the stat server's list (apis/stat/getUserStatistic).
 */
public class UserStatistic {
}
