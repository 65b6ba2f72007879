package app.core.mobile.exam.file;

import java.io.File;

/**
 * Exam evidence files on disk.
 */
public class FileHelper {
    public static boolean delete(File file) {
        return file != null && file.delete();
    }
}
