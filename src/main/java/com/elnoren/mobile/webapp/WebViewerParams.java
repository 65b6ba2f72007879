/*
 * Carries what the web viewer loads (url, title) and how it shows it (toolbar type, client tool,
 * pull, landscape, close button) across an Android Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order; the booleans travel as 1 or 0.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the web viewer loads and how it shows it.
 */
public class WebViewerParams implements Parcelable {
    private String url;
    private String title;
    private int toolbarType;
    private int useClientTool;
    private boolean canPull;
    /**
     * Defaults to true for a new instance; a parceled copy takes whatever value was written.
     */
    private boolean canLandscape = true;
    private int showCloseBtnOnForwardPage;

    public WebViewerParams() {
    }

    protected WebViewerParams(Parcel in) {
        url = in.readString();
        title = in.readString();
        toolbarType = in.readInt();
        useClientTool = in.readInt();
        // Only 1 reads as true, matching the 1 or 0 that writeToParcel writes.
        canPull = in.readInt() == 1;
        canLandscape = in.readInt() == 1;
        showCloseBtnOnForwardPage = in.readInt();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    /** Whether the page may be pulled down to reload. */
    public void setCanPull(boolean canPull) {
        this.canPull = canPull;
    }

    public void setCanLandscape(boolean canLandscape) {
        this.canLandscape = canLandscape;
    }

    /** 1: a close button shows once the page has gone forward. */
    public void setShowCloseBtnOnForwardPage(int showCloseBtnOnForwardPage) {
        this.showCloseBtnOnForwardPage = showCloseBtnOnForwardPage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeInt(toolbarType);
        dest.writeInt(useClientTool);
        dest.writeInt(canPull ? 1 : 0);
        dest.writeInt(canLandscape ? 1 : 0);
        dest.writeInt(showCloseBtnOnForwardPage);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<WebViewerParams> CREATOR = new Creator<WebViewerParams>() {
        @Override
        public WebViewerParams createFromParcel(Parcel in) {
            return new WebViewerParams(in);
        }

        @Override
        public WebViewerParams[] newArray(int size) {
            return new WebViewerParams[size];
        }
    };
}
