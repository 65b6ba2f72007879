/*
 * Appends log lines to files in a "log" directory obtained through AppDirectories. The disk work
 * runs on one shared single-thread executor, so writes and cleanups happen one at a time in the
 * order they were submitted. When no file name is given, the file is named after the current date.
 * Old files are deleted by modification time, at most once per tag. Errors are printed and
 * swallowed, never thrown to the caller.
 */
package app.log;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.android.file.FileDirectory;

import app.file.AppDirectories;
import app.file.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogFiles {

    public static CopyOnWriteArrayList<String> cleanedTags = new CopyOnWriteArrayList<>();
    public static volatile ExecutorService executor;

    public static void appendLine(File file, String line) {
        writeLine(file, line);
    }

    public static void writeLineAsync(final File file, final String line) {
        try {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    appendLine(file, line);
                }
            });
        } catch (Throwable e) {
            // execute can reject the task; the rejection is printed and the line is dropped.
            e.printStackTrace();
        }
    }


    public static void writeLine(File file, String line) {

        try {
            // The file is opened in append mode for each line, and each line sits between
            // newlines, so the lines a then b leave "\na\n\nb\n". close in finally flushes the
            // buffer even when a write fails.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
            try {
                writer.write("\n");
                writer.write(line);
                writer.write("\n");
            } finally {
                writer.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }


    }


    /**
     * Created lazily under the class lock. The field is volatile so the second check sees a fully
     * built executor.
     */
    public static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (LogFiles.class) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return executor;
    }

    public static FileDirectory getLogDirectory(@NonNull Context context, @Nullable String customDir) {

        return AppDirectories.externalFilesSubdirectory(
                context,
                "log",
                customDir
        );
    }

    public static void writeLog(@NonNull Context context, @Nullable String customDir, @NonNull String message) {
        writeLogToFile(context, customDir, null, message);
    }

    public static void writeLogToFile(@NonNull Context context, @Nullable String customDir, @Nullable String fileName, @NonNull String message) {

        try {
            File directory = getLogDirectory(context, customDir).getDirectory();
            // A null or blank name falls back to FileUtils.formatCurrentDate("log"). The directory
            // is looked up on the caller's thread and the write runs on the executor.
            if (fileName == null || fileName.trim().length() == 0) {
                fileName = FileUtils.formatCurrentDate("log");
            }
            writeLineAsync(new File(directory, fileName), message);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public static void deleteLogsOlderThan(@NonNull Context context, @Nullable String tag, final int days) {

        // Each tag, null included, is cleaned once while the class is loaded. It is marked before
        // the task runs, so a failed cleanup is not retried.
        if (cleanedTags.contains(tag)) {
            return;
        }
        cleanedTags.add(tag);

        final File directory = getLogDirectory(context, tag).getDirectory();
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                File[] files = directory.listFiles();
                // listFiles returns null when the directory is missing or cannot be read.
                if (files == null || files.length == 0) {
                    return;
                }

                Calendar calendar = Calendar.getInstance();
                // The cutoff is now minus days. With days 7, a file last modified 8 days ago falls
                // before it and is deleted, and one modified 6 days ago is kept.
                calendar.add(Calendar.DATE, -days);

                for (File file : files) {
                    try {
                        if (file.exists()) {
                            long ml = file.lastModified();
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(ml);
                            if (cal.before(calendar)) {
                                file.delete();
                            }
                        }

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                }

            }
        });


    }

    ////////////////////////////////////////////////////////////////////////////////
    // Keys
    ////////////////////////////////////////////////////////////////////////////////

    public static final String exceptionType = "exception";

    public static final String crashType = "crash";

    public static final String anrType = "anr";


}
