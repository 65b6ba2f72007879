/*
 * Combines filters with logical AND: matching stops at the first filter that rejects the media. A
 * null or empty filter array accepts every item.
 */
package media.filter;

import com.elnoren.android.provider.columns.MediaColumns;

public class CompositeFilter implements MediaFilter {

    public MediaFilter[] filters;

    public CompositeFilter(MediaFilter... filters) {
        this.filters = filters;
    }

    @Override
    public boolean matches(MediaColumns media) {
        if (null != filters && filters.length > 0) {
            for (MediaFilter filter : filters) {
                if (!filter.matches(media)) {
                    return false;
                }
            }
        }
        return true;
    }
}
