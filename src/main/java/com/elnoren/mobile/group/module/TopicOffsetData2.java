package com.elnoren.mobile.group.module;

/**
 * A cached page of a group's topics.
 */
public class TopicOffsetData2 extends TopicOffsetData {
}
