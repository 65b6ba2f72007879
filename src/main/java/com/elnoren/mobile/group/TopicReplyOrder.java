package com.elnoren.mobile.group;

/**
 * The order of a topic list: 0 default, 1 posting time, 2 praises, 3 replies.
 */
public class TopicReplyOrder {
    private int orders;

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
