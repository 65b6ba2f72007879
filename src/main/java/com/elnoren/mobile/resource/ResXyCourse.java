package com.elnoren.mobile.resource;

/**
 * The content of a course resource.
 */
public class ResXyCourse {
    private boolean isJoin;

    /** Whether the server says the user has joined the course. */
    public boolean isJoin() {
        return isJoin;
    }
}
