package com.elnoren.android.file;

import android.support.annotation.NonNull;

import java.io.File;

/**
 * A directory on disk; subdirectories are created on demand.
 */
public class FileDirectory {

    public final File directory;

    public FileDirectory(File directory) {
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }

    /**
     * Returns the named child directory, creating it (and any missing parents) when absent.
     */
    public FileDirectory createDirectory(@NonNull String name) {
        File child = new File(directory, name);
        if (!child.isDirectory()) {
            child.mkdirs();
        }
        return new FileDirectory(child);
    }
}
