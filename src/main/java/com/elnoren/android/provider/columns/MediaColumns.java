/*
 * Plain holder for one MediaStore row. SIMPLE_PROJECTION names the six columns to query, and the
 * public fields mirror them in the same order, with a Uri field in the place of _ID.
 */
package com.elnoren.android.provider.columns;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * One row of MediaStore's common media columns.
 */
public class MediaColumns {
    /**
     * The order is _ID, display name, size, modification time, MIME type and path. Any cursor read
     * by column index depends on it.
     */
    public static final String[] SIMPLE_PROJECTION = new String[]{
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATA};

    public Uri uri;
    public String display_name;
    public long size;
    /**
     * MediaStore stores DATE_MODIFIED in seconds, not milliseconds.
     */
    public long date_modified;
    public String mime_type;
    public String data;

    public Uri getUri() {
        return uri;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public long getSize() {
        return size;
    }

    public long getDate_modified() {
        return date_modified;
    }

    public String getMime_type() {
        return mime_type;
    }

    /** The file's path on the device. */
    public String getData() {
        return data;
    }
}
