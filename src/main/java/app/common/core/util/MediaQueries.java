package app.common.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.elnoren.android.provider.columns.MediaColumns;

/**
 * Uri checks and MediaStore queries.
 */
public class MediaQueries {

    public static boolean isFileUri(Uri uri) {
        return ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }

    /** A uri whose file name extension is that of a video type. */
    public static boolean isVideo(Uri uri) {
        String path = uri.getPath();
        String extension = path == null ? "" : MimeTypeMap.getFileExtensionFromUrl(path.replace(" ", "%20"));
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type != null && type.startsWith("video/");
    }

    public static boolean isMediaUri(Uri uri) {
        return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && MediaStore.AUTHORITY.equals(uri.getAuthority());
    }

    /**
     * Reads the first row of the uri, or returns null when there is none.
     */
    public static MediaColumns queryMediaColumns(Context context, Uri uri, String[] projection) {
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            MediaColumns columns = new MediaColumns();
            columns.uri = uri;
            columns.display_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
            columns.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
            columns.date_modified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED));
            columns.mime_type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
            return columns;
        }
    }
}
