package com.elnoren.mobile.conferencesw;

/**
 * A member's video subscription in the online class (the list UserStatusManager keeps holds these).
 */
public class UserSubscribeStatus {
    public int uid;
    public boolean subscribed;
}
