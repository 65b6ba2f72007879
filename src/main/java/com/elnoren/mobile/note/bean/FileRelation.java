package com.elnoren.mobile.note.bean;

/**
 * Which local file an uploaded file came from: by cloud object id, CRC or URL.
 */
public class FileRelation {
    private String localPath;
    private String url;
    private String crc;
    private String objectid;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }
}
