package lib.core.files.filter;

import android.support.v4.provider.DocumentFile;

import java.util.List;

import app.file.FileUtils;

/**
 * Matches a file's extension, ignoring case: an accept list, when set, decides alone; otherwise a file
 * passes unless its extension is excluded. Directories always pass.
 */
public class ExtensionFilter implements Filter {
    public List<String> acceptExtensions;
    public List<String> excludeExtensions;

    public ExtensionFilter(List<String> acceptExtensions, List<String> excludeExtensions) {
        this.acceptExtensions = acceptExtensions;
        this.excludeExtensions = excludeExtensions;
    }

    @Override
    public boolean accept(DocumentFile file) {
        if (file.isDirectory()) {
            return true;
        }
        String extension = FileUtils.getFileExtension(file);
        if (acceptExtensions != null) {
            return contains(acceptExtensions, extension);
        }
        return excludeExtensions == null || !contains(excludeExtensions, extension);
    }

    private static boolean contains(List<String> extensions, String extension) {
        for (String e : extensions) {
            if (e.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }
}
