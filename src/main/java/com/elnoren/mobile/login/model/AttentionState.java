package com.elnoren.mobile.login.model;

/**
 * Whether the user follows another one (isFollower).
 */
public class AttentionState {
    /** The signed-in user follows the other one. */
    private boolean follower;
    /** The other user follows the signed-in one. */
    private boolean followed;

    public boolean isFollower() {
        return follower;
    }

    public boolean isFollowed() {
        return followed;
    }
}
