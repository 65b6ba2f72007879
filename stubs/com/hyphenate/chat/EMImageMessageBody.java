/* Stand-in for the Hyphenate IM SDK's image body (com.hyphenate.chat.EMImageMessageBody): the local file; with no file
   server the remote and thumbnail URLs stay unset. */
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMMessageBody {
    private String localUrl;
    private String remoteUrl;
    private String thumbnailUrl;
    private String thumbnailLocalPath;
    private boolean sendOriginalImage;
    private int thumbnailWidth;
    private int thumbnailHeight;

    public EMImageMessageBody(File file) {
        this.localUrl = file.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String thumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    public void setSendOriginalImage(boolean sendOriginalImage) {
        this.sendOriginalImage = sendOriginalImage;
    }

    public void setThumbnailSize(int width, int height) {
        this.thumbnailWidth = width;
        this.thumbnailHeight = height;
    }
}
