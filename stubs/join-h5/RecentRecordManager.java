/* Temporary stand-in for the given src/main/java/app/recent/RecentRecordManager.java, which the records
   data layer (job B2, worktree h5) brings into the build: only toResourceLog, which MainPageActiveViewModel
   calls. It sits outside app/recent/ so that the exclude line of the given file leaves it in; delete this
   folder when the two are joined. */
package app.recent;

import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;

public class RecentRecordManager {
    /** Null for a null context or resource, or an empty cataid or content, as in the given class. */
    public static ResourceLog toResourceLog(Context context, Resource resource) {
        if (context == null || resource == null || resource.getCataid() == null || resource.getCataid().isEmpty()
                || resource.getContent() == null || resource.getContent().isEmpty()) {
            return null;
        }
        return new ResourceLog(resource);
    }
}
