package com.elnoren.bookshelf.imports;

import java.io.Serializable;

/**
 * A local file chosen for import.
 */
public class ImportFileInfo implements Serializable {
    private String path;

    public String getPath() {
        return path;
    }

    public ImportFileInfo(String path) {
        this.path = path;
    }

}
