package com.elnoren.study.screencast;

import android.app.Activity;

/**
 * Casting to a classroom screen. No cast session is open (state 0) until one is started; a cast
 * video is kept with its line URLs (high, medium, low) and title.
 */
public class ClassCastScreenManager {
    private static final ClassCastScreenManager INSTANCE = new ClassCastScreenManager();

    private int castState;
    private String[] castUrls;
    private String castTitle;

    public static ClassCastScreenManager getInstance() {
        return INSTANCE;
    }

    public int getCastState() {
        return castState;
    }

    public void castVideo(Activity activity, String url, String highUrl, String mediumUrl, String lowUrl, String title) {
        castUrls = new String[]{url, highUrl, mediumUrl, lowUrl};
        castTitle = title;
    }
}
