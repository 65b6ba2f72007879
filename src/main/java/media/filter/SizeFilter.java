/*
 * Accepts media whose size in bytes lies within an inclusive range. The constructor turns any
 * negative bound into -1, which leaves that side unbounded, so SizeFilter(1024, -5) accepts
 * anything of at least 1024 bytes.
 */
package media.filter;

import com.elnoren.android.provider.columns.MediaColumns;

public class SizeFilter implements MediaFilter {

    public long minSize;
    public long maxSize;

    /**
     * @param min 最小值(字节), 小于0表示不限制
     * @param max 最大值(字节), 小于0表示不限制
     */
    public SizeFilter(long min, long max) {
        this.minSize = min < 0 ? -1 : min;
        this.maxSize = max < 0 ? -1 : max;
    }

    @Override
    public boolean matches(MediaColumns media) {
        return (minSize == -1 || media.getSize() >= minSize) && (maxSize == -1 || media.getSize() <= maxSize);
    }
}
