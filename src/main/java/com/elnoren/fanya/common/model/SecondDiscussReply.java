package com.elnoren.fanya.common.model;

/**
 * A reply to a discussion reply.
 */
public class SecondDiscussReply extends BaseGearBean {
}
