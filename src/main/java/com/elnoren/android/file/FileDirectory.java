package com.elnoren.android.file;

import android.support.annotation.NonNull;

import java.io.File;

/**
 * A directory on disk; subdirectories are created on the way down.
 */
public class FileDirectory {

    private final File directory;

    public FileDirectory(@NonNull File directory) {
        this.directory = directory;
    }

    @NonNull
    public File getDirectory() {
        return directory;
    }

    /**
     * Returns the child directory with the given name, creating it (and this one) if missing.
     */
    @NonNull
    public FileDirectory createDirectory(@NonNull String name) {
        File child = new File(directory, name);
        if (!child.exists()) {
            child.mkdirs();
        }
        return new FileDirectory(child);
    }
}
