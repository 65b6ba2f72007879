package com.elnoren.mobile.resource;

import com.google.gson.Gson;

/**
 * A resource of the app: its category (cataid), its key within the category and its content as
 * JSON text, read as the category's content class.
 */
public class Resource {
    /** The category of courses that can be joined. */
    public static final String CATA_COURSE = "100000034";

    private String cataid;
    private String key;
    private String content;
    private transient Object contents;

    public String getCataid() {
        return cataid;
    }

    public String getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }

    /** The content as its category's class, or null when the category has none. */
    public Object getContents() {
        if (contents == null && content != null && CATA_COURSE.equals(cataid)) {
            contents = new Gson().fromJson(content, ResXyCourse.class);
        }
        return contents;
    }
}
