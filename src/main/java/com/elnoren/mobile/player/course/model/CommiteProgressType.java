package com.elnoren.mobile.player.course.model;

/**
 * What a progress report is for; its ordinal is sent to the server.
 */
public enum CommiteProgressType {
    TYPE_PLAYING, TYPE_DRAG, TYPE_PAUSE, TYPE_START, TYPE_COMPLETE
}
