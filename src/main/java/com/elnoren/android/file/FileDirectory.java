/*
 * Wraps a directory File and creates named sub-directories beneath it.
 */
package com.elnoren.android.file;

import android.support.annotation.NonNull;

import java.io.File;

/**
 * A directory on disk; sub-directories are created on demand.
 */
public class FileDirectory {
    private final File directory;

    public FileDirectory(File directory) {
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }

    public FileDirectory createDirectory(@NonNull String name) {
        File child = new File(directory, name);
        // The result of mkdirs is ignored, so the wrapper is returned whether or not the directory
        // now exists, and an existing directory is simply reused.
        child.mkdirs();
        return new FileDirectory(child);
    }
}
