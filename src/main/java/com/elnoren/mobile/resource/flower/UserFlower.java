package com.elnoren.mobile.resource.flower;

/**
 * One user's entry of the flower server's statistics (getUserTong): whose it is and the counts.
 */
public class UserFlower {
    private UserFlowerData count;

    public UserFlowerData getCount() {
        return count;
    }
}
