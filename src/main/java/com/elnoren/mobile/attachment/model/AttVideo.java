/*
 * Holds a video attachment's data: where the file lives (resid and objectId2 for a cloud disk
 * file, objectId for a stored object, file_path for a local file), the play URL, title, cover,
 * times, sizes and frame size. ChatServices.loadVideo plays url as it is when it is non-empty;
 * otherwise VideoPlayLoader fetches a play URL from this object and writes it back with setUrl.
 * ChatServices.upload opens file_path as a File, so that path has to be set before an upload.
 */
package com.elnoren.mobile.attachment.model;

/**
 * A video attachment: a cloud disk file (resid, objectId2) or a stored object (objectId).
 */
public class AttVideo {
    private String resid;
    private String objectId;
    private String objectId2;
    /**
     * Null or empty means there is no play URL yet; loadVideo then fetches one and stores it here,
     * which changes the same object that the caller holds.
     */
    private String url;
    private String fileTitle;
    private String type;
    private String coverUrl;
    private long createTime;
    private long fileLength;
    private long videoLength;
    private int videoWidth;
    private int videoHeight;
    /**
     * Local path; ChatServices.upload passes it to new File, which throws NullPointerException
     * when it is null.
     */
    private String file_path;

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }
}
