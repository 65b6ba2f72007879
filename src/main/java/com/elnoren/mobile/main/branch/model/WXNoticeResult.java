package com.elnoren.mobile.main.branch.model;

/**
 * Whether the user gets notices through WeChat: remindState 1 on, 0 off.
 */
public class WXNoticeResult {
    private int remindState;

    public int getRemindState() {
        return remindState;
    }
}
