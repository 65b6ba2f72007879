package lib.core.files.filter;

import android.support.v4.provider.DocumentFile;

/**
 * Drops entries whose name starts with a dot unless hidden files are shown.
 */
public class HiddenFilter implements Filter {
    public boolean showHidden;

    public HiddenFilter(boolean showHidden) {
        this.showHidden = showHidden;
    }

    @Override
    public boolean accept(DocumentFile file) {
        return showHidden || file.getName() == null || !file.getName().startsWith(".");
    }
}
