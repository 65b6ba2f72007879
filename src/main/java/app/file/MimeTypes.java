package app.file;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * MIME types by file extension.
 */
public class MimeTypes {

    /**
     * Returns null for a null or unknown extension.
     */
    public static String getMimeType(String extension) {
        if (extension == null) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }
}
