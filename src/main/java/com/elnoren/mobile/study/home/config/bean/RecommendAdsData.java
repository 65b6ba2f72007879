package com.elnoren.mobile.study.home.config.bean;

/**
 * The home page's recommend settings: whether the header shows search, and the search page.
 */
public class RecommendAdsData {
    public int isSearch;
    public String searchUrl;
}
