package com.elnoren.mobile.study.home.mainpage2.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's config: its tabs, and whether the header shows its zhizhen entry (1 shows it).
 */
public class MainPageConfig {
    public List<MainPageTab> list = new ArrayList<>();
    public int showHp_zhizhen;
    /** 1 keeps the page mode as it is when the home tab asks to reload its tabs. */
    public int lockPageMode;
}
