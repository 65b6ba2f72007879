/*
 * Event carrying which home-page section, as a From value, a to-top tap came from.
 */
package com.elnoren.mobile.study.home.mainpage2.event;

public class MainToTopClickEvent {
    public From from;

    /**
     * 当前点击的tag处于首页的哪个
     */
    public enum From {
        MicroRead,
        Attention,
        Record
    }

    public MainToTopClickEvent(From from) {
        this.from = from;
    }
}
