/*
 * Image view that shows a group's picture from a URL, or from the first of a list of URLs, through
 * ActivityUtils.loadImage; null or empty input leaves the current image as it is.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.List;

import app.base.util.ActivityUtils;

/**
 * A group's face: its logo (mode 1), or the first of its members' photos (mode 0).
 */
public class GroupAvatar extends ImageView {
    private int avatarMode;

    public GroupAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(String url) {
        // A null or empty url is ignored, keeping whatever image was shown.
        if (url != null && !url.isEmpty()) {
            ActivityUtils.loadImage(getContext(), url, this);
        }
    }

    public void setImage(List<String> photos) {
        // Only the first photo is loaded; the rest of the list is ignored.
        if (photos != null && !photos.isEmpty()) {
            setImage(photos.get(0));
        }
    }

    public void setAvatarMode(int avatarMode) {
        this.avatarMode = avatarMode;
    }
}
