package com.elnoren.mobile.study.home.mainpage.bean;

import java.util.List;

/**
 * A page of recommended resources of HomeApi; status tells whether the server served it.
 */
public class RecommendResponse {
    private boolean status;
    private List<Item> data;

    public boolean isStatus() {
        return status;
    }

    public List<Item> getData() {
        return data;
    }

    /** A recommended resource: its title. */
    public static class Item {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
