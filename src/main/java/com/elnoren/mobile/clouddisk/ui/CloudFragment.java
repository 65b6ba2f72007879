package com.elnoren.mobile.clouddisk.ui;

/**
 * The cloud disk screen's disk types; callers store their ordinals.
 */
public class CloudFragment {
    public enum CLOUD_TYPE {
        TYPE_PERSONAL_CLOUD, TYPE_UNIT_CLOUD
    }

    /** The file categories the disk can be filtered by. */
    public enum Category {
        all, video, audio, image, document
    }
}
