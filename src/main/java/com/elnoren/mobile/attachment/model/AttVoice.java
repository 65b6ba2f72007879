package com.elnoren.mobile.attachment.model;

/**
 * A voice attachment; sourceId is the message it plays from.
 */
public class AttVoice {
    private String sourceId;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
}
