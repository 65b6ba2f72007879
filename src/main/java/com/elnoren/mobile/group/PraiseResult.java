package com.elnoren.mobile.group;

/**
 * The praise count after a praise or its cancel; its members come with the callers that read them.
 */
public class PraiseResult {
}
