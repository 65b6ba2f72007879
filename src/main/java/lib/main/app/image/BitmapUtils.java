package lib.main.app.image;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {
    /** Scales to width x height; a 0 side follows the other one's scale. */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        if (width <= 0 && height <= 0) {
            return bitmap;
        }
        if (height <= 0) {
            height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        } else if (width <= 0) {
            width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
