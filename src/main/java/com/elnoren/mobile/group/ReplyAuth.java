package com.elnoren.mobile.group;

/**
 * The user's rights on replies.
 */
public class ReplyAuth {
}
