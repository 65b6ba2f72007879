package com.elnoren.fanya.common.model;

/**
 * An attachment of a knowledge node.
 */
public class Attachment extends BaseGearBean {
}
