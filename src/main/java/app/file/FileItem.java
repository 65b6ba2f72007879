/*
 * Holds a snapshot of one file's Uri, name, last-modified time, size, MIME type and directory
 * flag. It is filled either field by field through Builder or in one step from a DocumentFile or a
 * MediaColumns row. createLoader returns a DefaultFileItemLoader, which turns Uris into these
 * objects on a background task and hands them back through LiveData. The fields are public and
 * mutable, so nothing stops a holder from changing an item after it is built.
 */
package app.file;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.provider.DocumentFile;

import com.elnoren.android.provider.columns.MediaColumns;

import java.util.ArrayList;
import java.util.List;

public class FileItem {
    public Uri uri;
    public String name;
    public long lastModified;
    public long size;
    public String mimeType;
    public boolean directory;

    public interface FileItemLoader {
        @NonNull LiveData<FileItem> loadFileItem(@NonNull Context context, @NonNull Uri fileUri);

        @NonNull LiveData<ArrayList<FileItem>> loadFileItems(@NonNull Context context, @NonNull List<Uri> list);
    }

    /**
     * Each call makes a new DefaultFileItemLoader. That class keeps no fields, so separate
     * instances behave the same.
     */
    public static FileItemLoader createLoader() {
        return new DefaultFileItemLoader();
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getSize() {
        return size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isDirectory() {
        return directory;
    }


    /**
     * Each builder value is copied into the item when it is built, so later builder changes do not
     * alter this item; the Uri reference itself is shared.
     */
    public FileItem(Builder builder) {
        this.uri = builder.uri;
        this.name = builder.name;
        this.lastModified = builder.lastModified;
        this.size = builder.size;
        this.mimeType = builder.mimeType;
        this.directory = builder.directory;
    }

    public static class Builder {
        public Uri uri;
        public String name;
        public long lastModified;
        public long size;
        public String mimeType;
        public boolean directory;

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setLastModified(long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public Builder setSize(long size) {
            this.size = size;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setDirectory(boolean directory) {
            this.directory = directory;
            return this;
        }


        public FileItem build() {
            return new FileItem(this);
        }

        /**
         * Overwrites all six builder fields, so values set earlier with the setters are lost. The
         * builder keeps the new values after returning, so it can be adjusted and built again.
         */
        public FileItem fromDocumentFile(DocumentFile documentFile) {
            uri = documentFile.getUri();
            name = documentFile.getName();
            lastModified = documentFile.lastModified();
            size = documentFile.length();
            // The MIME type comes from the name's extension, not from the DocumentFile's own type.
            // Example: "report.pdf" gives "pdf", which is passed to MimeTypes.getMimeType. A name
            // with no usable extension passes null.
            mimeType = MimeTypes.getMimeType(FileUtils.getFileExtension(documentFile));
            directory = documentFile.isDirectory();
            return new FileItem(this);
        }

        public FileItem fromMediaColumns(MediaColumns mediaColumns) {
            uri = mediaColumns.getUri();
            name = mediaColumns.getDisplay_name();
            lastModified = mediaColumns.getDate_modified();
            size = mediaColumns.getSize();
            mimeType = mediaColumns.getMime_type();
            // Media-store rows are never treated as directories, whatever the row describes.
            directory = false;
            return new FileItem(this);
        }
    }
}
