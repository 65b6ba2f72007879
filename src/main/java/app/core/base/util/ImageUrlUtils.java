package app.core.base.util;

import android.net.Uri;

/**
 * Image URLs of the photo CDN at a given size.
 */
public class ImageUrlUtils {
    /** The URL asking for the image at size x size pixels. */
    public static String resize(String url, int size) {
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("w", String.valueOf(size))
                .appendQueryParameter("h", String.valueOf(size))
                .build().toString();
    }
}
