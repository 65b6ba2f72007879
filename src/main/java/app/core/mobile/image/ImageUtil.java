/*
 * Shrinks an image file into a JPEG copy in the app's cache. It first reads only the image's size,
 * then picks a power-of-two sampling step that brings the longer side down to 1280 px or less. It
 * decodes the image with that step and writes it at quality 80.
 */
package app.core.mobile.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.core.common.base.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image helpers.
 */
public class ImageUtil {
    private static final int MAX_SIDE = 1280;

    /**
     * Writes a JPEG copy (quality 80, longer side at most 1280 px) to the cache folder and returns its path.
     */
    public static String compressImage(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the width and height, not the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int max = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // For example, a 3000 px side goes from step 1 to 2 (3000 > 2560) to 4 (3000 ≤ 5120), so
        // it decodes at 750 px. If the bounds cannot be read, max is negative, the loop never
        // runs, and the null check below throws.
        while (max > MAX_SIDE * options.inSampleSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        File dir = new File(AppContext.getInstance().getContext().getCacheDir(), "compressed");
        dir.mkdirs();
        // The millisecond prefix keeps repeated copies of the same file name from overwriting each
        // other.
        File out = new File(dir, System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } finally {
            // Recycling runs even when writing fails, so the decoded pixels are always freed.
            bitmap.recycle();
        }
        return out.getPath();
    }
}
