/*
 * Holds a group notice's text; with no setter, content comes in by reflection, as a JSON reader
 * fills it.
 */
package com.elnoren.mobile.chat.bean;

/**
 * A group's notice.
 */
public class ChatGroupPublicBean {
    private String content;

    public String getContent() {
        return content;
    }
}
