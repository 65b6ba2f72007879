/*
 * Reports how many bytes are free on the volume that holds the app's external files directory, and
 * returns 0 when the directory or its statistics cannot be read.
 */
package app.util;

import android.content.Context;
import android.os.StatFs;

import app.file.AppDirectories;

import java.io.File;

public class StorageInfo {

    public static long getAvailableBytes(Context context) {
        long bytes = 0L;
        try {
            File externalFilesDir = AppDirectories.externalFilesDirectory(context).getDirectory();
            StatFs fs = new StatFs(externalFilesDir.getAbsolutePath());
            long blockSize, blockCount;
            blockSize = fs.getBlockSizeLong();
            blockCount = fs.getAvailableBlocksLong();
            // Example: 4096-byte blocks with 1000 of them available give 4,096,000 bytes.
            bytes = blockSize * blockCount;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

}
