/*
 * Accepts or rejects media by the extension taken from its display name, compared
 * case-insensitively. When an include list is present it decides alone and the exclude list is
 * ignored. Otherwise the exclude list rejects the listed extensions, and with neither list every
 * item passes. Both arrays are copied in the constructor.
 */
package media.filter;

import android.support.annotation.Nullable;

import com.elnoren.android.provider.columns.MediaColumns;

import app.file.FileUtils;

import java.util.Arrays;

public class NameFilter implements MediaFilter {

    public String[] includeNames;
    public String[] excludeNames;

    public NameFilter(@Nullable String[] includeNames, @Nullable String[] excludeNames) {
        this.includeNames = includeNames != null ? Arrays.copyOf(includeNames, includeNames.length) : null;
        this.excludeNames = excludeNames != null ? Arrays.copyOf(excludeNames, excludeNames.length) : null;
    }

    @Override
    public boolean matches(MediaColumns media) {
        String name = FileUtils.extractExtension(media.getDisplay_name());
        if (includeNames != null) {
            boolean exists = false;
            for (String n : includeNames) {
                if (n.equalsIgnoreCase(name)) {
                    exists = true;
                    break;
                }
            }
            // An empty include array rejects everything. With include {"mp4"} and exclude {"mp4"},
            // a .mp4 file still passes because this branch returns first.
            return exists;
        }
        if (excludeNames != null) {
            boolean exists = false;
            for (String n : excludeNames) {
                if (n.equalsIgnoreCase(name)) {
                    exists = true;
                    break;
                }
            }
            return !exists;
        }
        return true;
    }
}
