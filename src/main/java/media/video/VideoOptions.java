/*
 * Holds an immutable set of video options: target size, bitrate, cacheable and force-refresh
 * flags, a low-quality flag and a quality value. Values are gathered on the mutable Builder
 * through chained setters, and build() copies them into final fields. Any value left unset keeps
 * its Java default: a null size, 0 or false.
 */
package media.video;

import android.util.Size;

public class VideoOptions {
    public final Size size;
    public final int bitrate;
    public final boolean cacheable;
    public final boolean forceRefresh;
    public final boolean lowQuality;
    public final int quality;

    /**
     * Fields are copied out of the builder here, so changing the builder afterwards does not alter
     * an instance already built.
     */
    public VideoOptions(Builder builder) {
        this.size = builder.size;
        this.bitrate = builder.bitrate;
        this.cacheable = builder.cacheable;
        this.lowQuality = builder.lowQuality;
        this.forceRefresh = builder.forceRefresh;
        this.quality = builder.quality;
    }

    public static class Builder {
        public Size size;
        public int bitrate;
        public boolean cacheable;
        public boolean forceRefresh;
        public boolean lowQuality;
        public int quality;

        public Builder setSize(Size size) {
            this.size = size;
            return this;
        }

        public Builder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Builder setCacheable(boolean cacheable) {
            this.cacheable = cacheable;
            return this;
        }

        public Builder setForceRefresh(boolean refresh) {
            this.forceRefresh = refresh;
            return this;
        }

        public Builder setLowQuality(boolean quality) {
            this.lowQuality = quality;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        /**
         * Each call creates a new instance, so one builder can produce several option sets, each
         * reflecting the setters called so far.
         */
        public VideoOptions build() {
            return new VideoOptions(this);
        }
    }
}
