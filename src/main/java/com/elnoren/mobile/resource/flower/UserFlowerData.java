package com.elnoren.mobile.resource.flower;

import java.util.List;

/**
 * A user's statistic counts, each with the name it is shown under.
 */
public class UserFlowerData {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private String name;
        private int count;

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }
    }
}
