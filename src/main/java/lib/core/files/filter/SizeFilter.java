package lib.core.files.filter;

import android.support.v4.provider.DocumentFile;

/**
 * Keeps files whose length lies within the bounds (bytes, inclusive, negative means no limit). Directories
 * always pass.
 */
public class SizeFilter implements Filter {
    public long minSize;
    public long maxSize;

    public SizeFilter(long min, long max) {
        this.minSize = min < 0 ? -1 : min;
        this.maxSize = max < 0 ? -1 : max;
    }

    @Override
    public boolean accept(DocumentFile file) {
        if (file.isDirectory()) {
            return true;
        }
        long length = file.length();
        return (minSize == -1 || length >= minSize) && (maxSize == -1 || length <= maxSize);
    }
}
