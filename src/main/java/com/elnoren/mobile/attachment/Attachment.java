package com.elnoren.mobile.attachment;

/**
 * An attachment carried by a message or a live lesson.
 */
public class Attachment {
}
