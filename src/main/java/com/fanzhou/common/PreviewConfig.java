package com.fanzhou.common;

import java.io.Serializable;

/**
 * How the image viewer shows an image: editable, with the options bar, only the original, edit at once (1 yes, 0 no).
 */
public class PreviewConfig implements Serializable {
    private int edit;
    private int showOpt;
    private int justShowOriginImg;
    private int immediatelyEdit;

    public void setEdit(int edit) {
        this.edit = edit;
    }

    public void setShowOpt(int showOpt) {
        this.showOpt = showOpt;
    }

    public void setJustShowOriginImg(int justShowOriginImg) {
        this.justShowOriginImg = justShowOriginImg;
    }

    public void setImmediatelyEdit(int immediatelyEdit) {
        this.immediatelyEdit = immediatelyEdit;
    }
}
