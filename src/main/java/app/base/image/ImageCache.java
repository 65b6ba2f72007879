package app.base.image;

import app.common.cache.FileCacheUtil;

/**
 * Where an image loaded from a URL is kept on the device.
 */
public class ImageCache {
    public static String getPath(String url) {
        return FileCacheUtil.getCachePath(url);
    }
}
