package com.elnoren.imageeditlibrary.watermark.bean;

/**
 * An upload for the watermark editor: result 1 with the stored object's id, else a message.
 */
public class WaterMarkUploadResult {
    private int result;
    private String objectId;
    private String message;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
