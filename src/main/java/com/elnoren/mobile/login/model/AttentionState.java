package com.elnoren.mobile.login.model;

/**
 * Whether the user follows another one (isFollower).
 */
public class AttentionState {
}
