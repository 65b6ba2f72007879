package com.elnoren.mobile.group;

/**
 * The content of a group resource.
 */
public class Group {
}
