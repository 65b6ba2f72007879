package lib.core.files.filter;

import android.support.v4.provider.DocumentFile;

/**
 * Decides whether a directory entry is listed or selectable.
 */
public interface Filter {
    boolean accept(DocumentFile file);
}
