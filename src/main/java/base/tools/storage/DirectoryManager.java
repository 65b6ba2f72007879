package base.tools.storage;

import java.io.File;

import app.core.common.base.AppContext;

/**
 * The app's named folders in its external files storage.
 */
public class DirectoryManager {
    private static final DirectoryManager INSTANCE = new DirectoryManager();

    public static DirectoryManager getInstance() {
        return INSTANCE;
    }

    public File getDirectory(String name) {
        return new File(AppContext.getInstance().getContext().getExternalFilesDir(null), name);
    }
}
