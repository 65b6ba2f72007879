/*
 * Classifies Uris by scheme, authority or file extension, and reads MediaStore rows into
 * MediaColumns objects. queryMediaColumns reads one row synchronously on the calling thread. The
 * four typed queries each pass a collection Uri and a row constructor to one shared query method.
 * That method reads every row on a new thread and posts the list once through LiveData, building
 * each row's Uri from the collection Uri and the row's _ID.
 */
package app.common.core.util;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.elnoren.android.provider.columns.AudioColumns;
import com.elnoren.android.provider.columns.FileColumns;
import com.elnoren.android.provider.columns.ImageColumns;
import com.elnoren.android.provider.columns.MediaColumns;
import com.elnoren.android.provider.columns.VideoColumns;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import media.filter.MediaFilter;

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
        // Spaces are escaped first because getFileExtensionFromUrl returns an empty string for
        // names with characters it does not accept. For example, "/a b.mp4" becomes "/a%20b.mp4",
        // which yields "mp4".
        String extension = path == null ? "" : MimeTypeMap.getFileExtensionFromUrl(path.replace(" ", "%20"));
        // Lower-casing lets "MP4" match. An unknown extension gives a null type, so the result is
        // false.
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
        // The projection must include the four columns read below, or getColumnIndexOrThrow throws
        // IllegalArgumentException. The query blocks the calling thread, and its exceptions reach
        // the caller.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            MediaColumns columns = new MediaColumns();
            // The given uri is kept as passed, whereas the list query builds each row's Uri from
            // its _ID.
            columns.uri = uri;
            columns.display_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
            columns.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
            columns.date_modified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED));
            columns.mime_type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
            return columns;
        }
    }

    public static LiveData<ArrayList<ImageColumns>> queryImages(Context context, String[] projection, String selection, MediaFilter filter) {
        return query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, filter, ImageColumns::new);
    }

    public static LiveData<ArrayList<VideoColumns>> queryVideos(Context context, String[] projection, String selection, MediaFilter filter) {
        return query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, filter, VideoColumns::new);
    }

    public static LiveData<ArrayList<AudioColumns>> queryAudios(Context context, String[] projection, String selection, MediaFilter filter) {
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, filter, AudioColumns::new);
    }

    public static LiveData<ArrayList<FileColumns>> queryFiles(Context context, String[] projection, String selection, MediaFilter filter) {
        return query(context, MediaStore.Files.getContentUri("external"), projection, selection, filter, FileColumns::new);
    }

    /**
     * Reads the rows on a worker thread and posts those that the filter matches (all when it is null); a
     * failed query posts an empty list.
     */
    private static <T extends MediaColumns> LiveData<ArrayList<T>> query(Context context, Uri uri, String[] projection,
                                                                       String selection, MediaFilter filter, Callable<T> row) {
        MutableLiveData<ArrayList<T>> liveData = new MutableLiveData<>();
        // Taking the application context's resolver means the worker thread keeps no reference to
        // the passed context.
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        new Thread(() -> {
            ArrayList<T> list = new ArrayList<>();
            // The projection must include _ID, DISPLAY_NAME, SIZE, DATE_MODIFIED, MIME_TYPE and
            // DATA, because every row reads all six by name.
            try (Cursor cursor = resolver.query(uri, projection, selection, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    // row.call() makes a fresh instance of the requested subtype, such as
                    // ImageColumns::new for images.
                    T columns = row.call();
                    columns.uri = ContentUris.withAppendedId(uri, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
                    columns.display_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                    columns.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                    columns.date_modified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED));
                    columns.mime_type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                    columns.data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    // The filter sees a fully filled row, so it can test any of these fields.
                    if (filter == null || filter.matches(columns)) {
                        list.add(columns);
                    }
                }
            } catch (Exception e) {
                // Any exception, including a missing column, discards the rows read so far, so
                // observers get an empty list instead of a partial one.
                list.clear();
            }
            // postValue delivers the list on the main thread. An empty list can also mean there
            // were no rows or the cursor was null.
            liveData.postValue(list);
        }).start();
        return liveData;
    }
}
