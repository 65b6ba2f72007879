/*
 * Decodes an image file into a bitmap, downsampled by powers of two so that its estimated memory
 * fits a byte limit. A bounds-only pass reads the image size, a halving loop picks the sample
 * size, and a second pass decodes the pixels with that size.
 */
package app.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;

@NBSInstrumented
public class BitmapSampler {

    public static Bitmap decodeFile(File file) {
        return decodeSampled(file, null, 0);
    }

    public static Bitmap decodeFile(File file, Bitmap.Config inPreferredConfig) {
        return decodeSampled(file, inPreferredConfig, 0);
    }

    public static Bitmap decodeSampled(File file, Bitmap.Config inPreferredConfig, int requiredBytes) {
        if (file == null || !file.exists()) {
            return null;
        }
        // A limit of zero or less selects the default, and the two shorter overloads always pass
        // zero.
        if (requiredBytes <= 0) {
            // default byte limit for the decoded bitmap
            requiredBytes = 48000000;
        }
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            if (inPreferredConfig != null) {
                options.inPreferredConfig = inPreferredConfig;
            }
            // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and
            // allocates no pixels.
            NBSBitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath(), options);
            int inSampleSize = 1;
            int w = options.outWidth;
            int h = options.outHeight;
            // halve the dimensions until the decoded size fits the limit
            while (computeByteCount(w, h, inPreferredConfig) > requiredBytes) {
                inSampleSize = inSampleSize * 2;
                w = w / 2;
                h = h / 2;
            }
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            bitmap = NBSBitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath(), options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Counts 4 bytes per pixel for ARGB_8888 or no config, and 2 bytes per pixel for any other
     * config.
     */
    public static int computeByteCount(int width, int height, Bitmap.Config inPreferredConfig) {
        if (inPreferredConfig == null || inPreferredConfig == Bitmap.Config.ARGB_8888) {
            return width * height * 4;
        }
        return width * height * 2;
    }

}
