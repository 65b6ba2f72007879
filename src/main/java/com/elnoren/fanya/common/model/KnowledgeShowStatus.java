/*
 * An enum with a single constant, LOCK, and no other members.
 */
package com.elnoren.fanya.common.model;

public enum KnowledgeShowStatus {
    LOCK
}
