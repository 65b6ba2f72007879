package com.elnoren.mobile.group;

/**
 * A note or topic of a user's dynamic list (getNewestNote3).
 */
public class DynamicDataInfo {
}
