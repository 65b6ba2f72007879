/*
 * Groups file helpers. They parse extensions and pick icons, build date-based file names, copy
 * between files, folder trees and content Uris, write a stream to disk with progress, delete, and
 * test for a GIF signature. getFileIconResource takes an extension, as produced by
 * extractExtension, and runs it through the FileExtensions checks in a fixed order. The copy
 * helpers stream through fixed-size buffers, and copyFiles walks a folder tree breadth-first,
 * calling copyFile for each regular file. The class holds no state.
 */
package app.file;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.provider.DocumentFile;

import com.elnoren.library.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Objects;
import java.util.Queue;

public class FileUtils {

    /**
     * Extract file extensions from the given DocumentFile.
     */
    public static @Nullable
    String getFileExtension(@NonNull DocumentFile documentFile) {
        // Returns null for a null DocumentFile, or when its name gives no extension under
        // extractExtension's rules.
        return documentFile != null ? extractExtension(documentFile.getName()) : null;
    }

    public static @Nullable
    String extractExtension(@NonNull String name) {
        // Takes the text after the last dot, keeping its case. Examples: "a.tar.gz" gives "gz",
        // "IMG.JPG" gives "JPG" (which the case-sensitive FileExtensions checks will not match),
        // "README" and "name." give null, and ".hidden" gives "hidden".
        if (name != null) {
            int index = name.lastIndexOf('.');
            // The pre-increment moves index past the dot before both the length test and
            // substring, so the dot is left out and a trailing dot yields null.
            if (index != -1 && ++index != name.length()) {
                return name.substring(index);
            }
        }
        return null;
    }

    public static @DrawableRes
    int getFileIconResource(String fileExtension) {
        // The first matching branch wins, so the category lists are tried before the single-value
        // checks, and anything unmatched gets the generic icon. Example: "csv" is caught by
        // isSpreadsheet and gets the spreadsheet icon; "pdf" fails every list and is caught by the
        // PDF comparison.
        if (FileExtensions.isDocument(fileExtension)) {
            return R.mipmap.cx_res_ic_file_word_75dp;
        } else if (FileExtensions.isSpreadsheet(fileExtension)) {
            return R.mipmap.cx_res_ic_file_excel_75dp;
        } else if (FileExtensions.isPresentation(fileExtension)) {
            return R.mipmap.cx_res_ic_file_ppt_75dp;
        } else if (FileExtensions.isImage(fileExtension)) {
            return R.mipmap.cx_res_ic_file_image_75dp;
        } else if (FileExtensions.isVideo(fileExtension)) {
            return R.mipmap.cx_res_ic_file_video_75dp;
        } else if (FileExtensions.isAudio(fileExtension)) {
            return R.mipmap.cx_res_ic_file_audio_75dp;
        } else if (FileExtensions.isArchive(fileExtension)) {
            return R.mipmap.cx_res_ic_file_zip_75dp;
        } else if (Objects.equals(fileExtension, FileExtensions.PDF_EXTENSION)) {
            return R.mipmap.cx_res_ic_file_pdf_75dp;
        } else if (Objects.equals(fileExtension, FileExtensions.EPUB_EXTENSION)) {
            return R.mipmap.cx_res_ic_file_epub_75dp;
        } else if (Objects.equals(fileExtension, FileExtensions.TXT_EXTENSION)) {
            return R.mipmap.cx_res_ic_file_txt_75dp;
        } else if (Objects.equals(fileExtension, FileExtensions.PDZ_EXTENSION)) {
            return R.mipmap.cx_res_ic_file_pdz_75dp;
        } else if (Objects.equals(fileExtension, FileExtensions.OTHER_EXTENSION_2)) {
            return R.mipmap.cx_res_ic_file_que_75dp;
        } else if (Objects.equals(fileExtension, FileExtensions.OTHER_EXTENSION_3)) {
            return R.mipmap.cx_res_ic_file_que_75dp;
        } else {
            return R.mipmap.cx_res_ic_file_75dp;
        }
    }

    public static @Nullable
    String getFileExtensionOf(@NonNull File file) {
        return file != null ? extractExtension(file.getName()) : null;
    }

    public static @NonNull
    String formatCurrentDate(@NonNull String format) {
        // The argument is the extension that gets appended, not a pattern. Example:
        // formatCurrentDate("jpg") returns the current time in the yyyyMMdd_HHmmss pattern
        // followed by ".jpg".
        return formatDate(null, format);
    }

    public static @NonNull
    String formatDate(@Nullable String dateFormat, @NonNull String format) {
        // dateFormat is a SimpleDateFormat pattern, not a date; both methods always format the
        // current time, and null selects the default pattern.
        if (dateFormat == null) {
            dateFormat = "yyyyMMdd_HHmmss";
        }
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
        return String.format("%s.%s", dateFormatter.format(new Date()), format);
    }

    /**
     * Copy file. Does nothing if the destination already exists.
     */
    public static void copyFile(File src, File dest) throws IOException {
        if (dest.exists()) {
            return;
        }

        // dest must have a parent path, since getParentFile() is dereferenced; mkdirs creates any
        // missing levels.
        if (!dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }

        FileInputStream in = new FileInputStream(src);
        FileOutputStream out = new FileOutputStream(dest);
        // A 2 MiB buffer (2048 × 1024 = 2,097,152 bytes) per read; the loop writes only the bytes
        // actually read, so a short final read is not padded.
        byte[] buffer = new byte[2048 * 1024];
        while (true) {
            int read = in.read(buffer);
            if (read == -1) {
                break;
            }
            out.write(buffer, 0, read);
        }

        // Close errors are swallowed, and the nested finally still closes out when in.close()
        // fails.
        try {
            in.close();
        } catch (Exception e) {
        } finally {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copy all files recursive from the given src to the dest.
     */
    public static void copyFiles(@NonNull File src, @NonNull File dest) throws IOException {
        // Example: with src "/a" and dest "/b", the file "/a/x/y.txt" is copied to "/b/x/y.txt".
        // Folders that hold no files are not recreated in dest, because only files trigger mkdirs.
        // Files already present in dest are skipped by copyFile.
        if (src.isDirectory()) {
            Queue<File> queue = new ArrayDeque<>();
            queue.add(src);
            while (queue.size() != 0) {
                File curSrc = queue.poll();
                File[] subFiles = curSrc.listFiles();
                if (subFiles != null && subFiles.length != 0) {
                    for (File file : subFiles) {
                        if (file.isDirectory()) {
                            queue.add(file);
                        } else {
                            // The relative part comes from cutting src's absolute path length off
                            // the file's absolute path, so both must share that exact prefix.
                            File destFile = new File(dest.getAbsolutePath() + file.getAbsolutePath().substring(src.getAbsolutePath().length()));
                            File destFileDir = destFile.getParentFile();
                            if (destFileDir != null && !destFileDir.exists()) {
                                destFileDir.mkdirs();
                            }
                            copyFile(file, destFile);
                        }
                    }
                }
            }
        } else {
            copyFile(src, dest);
        }
    }

    /**
     * Copy data from source uri to file.
     */
    public static void copyUriToFile(@NonNull Context context, @NonNull Uri src, @NonNull File dest) throws Exception {
        // Opened read-only through the content resolver. The 512 KiB buffer equals 524,288 bytes
        // per read.
        ParcelFileDescriptor pfd = context.getApplicationContext().getContentResolver().openFileDescriptor(src, "r");
        FileInputStream srcStream = new FileInputStream(pfd.getFileDescriptor());
        FileOutputStream destStream = new FileOutputStream(dest);

        try {
            byte[] buffer = new byte[512 * 1024];
            int length;
            while ((length = srcStream.read(buffer)) != -1) {
                destStream.write(buffer, 0, length);
            }
        } finally {
            // Closes the destination first, then the source, then the descriptor. Stream close
            // errors are printed and do not stop the next close, while an error from pfd.close()
            // propagates.
            try {
                destStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                srcStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            pfd.close();
        }
    }

    /**
     * Copy data from source file to dest uri.
     */
    public static void copyFileToUri(@NonNull Context context, @NonNull File src, @NonNull Uri dest) throws Exception {
        // Opened in "w" mode; when the resolver returns null, nothing is copied and the method
        // returns normally.
        ParcelFileDescriptor pfd = context.getApplicationContext().getContentResolver().openFileDescriptor(dest, "w");
        if (pfd != null) {
            FileInputStream srcStream = new FileInputStream(src);
            FileOutputStream destStream = new FileOutputStream(pfd.getFileDescriptor());

            try {
                byte[] buffer = new byte[512 * 1024];
                int length;
                while ((length = srcStream.read(buffer)) != -1) {
                    destStream.write(buffer, 0, length);
                }
            } finally {
                try {
                    destStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    srcStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pfd.close();
            }
        }
    }

    /** Deletes the file at path, if there is one. */
    public static boolean delete(String path) {
        // Returns false for a null path, and false whenever File.delete removes nothing, such as a
        // missing file or a non-empty folder.
        return path != null && new File(path).delete();
    }

    /** Hears how many bytes writeStream has written so far. */
    public interface ProgressListener {
        /**
         * written is a running total, not a chunk size: after two full 8192-byte reads the
         * listener gets 16384.
         */
        void onProgress(long written);
    }

    /** Writes the stream to the file at path (its folder made if needed) and closes the stream. */
    public static void writeStream(String path, java.io.InputStream in, @Nullable ProgressListener listener) throws IOException {
        // The mkdirs result is not checked; if the folder still does not exist, the
        // FileOutputStream constructor throws.
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Try-with-resources closes the caller's stream and the output on every exit, including
        // exceptions. The listener is called on the calling thread after each write.
        try (java.io.InputStream input = in; FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long written = 0;
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
                if (listener != null) {
                    listener.onProgress(written);
                }
            }
        }
    }

    /** The file starts with a GIF signature. */
    public static boolean isGifFile(File file) {
        // Byte-to-char comparison works because the ASCII codes of 'G', 'I' and 'F' fit in a byte.
        // A file shorter than three bytes, or one that cannot be opened or read, gives false.
        byte[] head = new byte[3];
        try (FileInputStream in = new FileInputStream(file)) {
            return in.read(head) == 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F';
        } catch (IOException e) {
            return false;
        }
    }
}
