package com.elnoren.mobile.live;

/**
 * The parameters of a live lesson that a course attachment carries.
 */
public class LiveParams {
    private String streamName;

    public String getStreamName() {
        return streamName;
    }
}
