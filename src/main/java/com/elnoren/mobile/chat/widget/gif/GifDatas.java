package com.elnoren.mobile.chat.widget.gif;

import android.graphics.Movie;

import java.io.InputStream;

/**
 * An animated emoji: the decoded GIF and the width it is drawn at.
 */
public class GifDatas {
    private final Movie movie;
    private final int width;

    public GifDatas(InputStream in, int width) {
        this.movie = Movie.decodeStream(in);
        this.width = width;
    }

    public Movie getMovie() {
        return movie;
    }

    public int getWidth() {
        return width;
    }
}
