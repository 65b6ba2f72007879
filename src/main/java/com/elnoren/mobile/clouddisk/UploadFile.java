/*
 * Plain holder pairing one local document with its upload state code and a media type number; the
 * setters do no checking, so any int may be stored.
 */
package com.elnoren.mobile.clouddisk;

import android.support.v4.provider.DocumentFile;

/**
 * A file of the upload list. upload: 0 waiting, 1 uploaded, 2 failed, 3 too large.
 */
public class UploadFile {
    private DocumentFile file;
    /**
     * This defaults to 0, waiting, until set.
     */
    private int upload;
    private int mediaType;

    public DocumentFile getFile() {
        return file;
    }

    public void setFile(DocumentFile file) {
        this.file = file;
    }

    public int getUpload() {
        return upload;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }
}
