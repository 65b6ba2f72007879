package com.client.mobile.main.event;

/**
 * Posted by the main screen when another of its tabs is selected; index is the tab's position.
 */
public class MainTabChangeEvent {
    public int index;

    public MainTabChangeEvent(int index) {
        this.index = index;
    }
}
