/*
 * Gives the directories of a storage area that is a BaseViewModel subclass, obtained by its type
 * through ViewModelProvider2, with the application as the argument of its default factory.
 */
package app.core.common.storage;

import android.app.Application;

import com.elnoren.android.file.FileDirectory;

import app.core.common.base.AppContext;
import app.viewmodel.BaseViewModel;
import app.viewmodel.ViewModelProvider2;

/**
 * The directories of one storage area (a BaseViewModel such as CloudDiskStorage).
 */
public class StorageManager {
    private final BaseViewModel storage;

    private StorageManager(BaseViewModel storage) {
        this.storage = storage;
    }

    public static StorageManager of(Class<? extends BaseViewModel> type) {
        // AppContext.init must have run first, as the application comes from the context it
        // stores.
        Application application = (Application) AppContext.getInstance().getContext().getApplicationContext();
        return new StorageManager(new ViewModelProvider2(ViewModelProvider2.DefaultFactory.getInstance(application),
                ViewModelProvider2.DEFAULT_STORE).get(type));
    }

    /** A sub-directory of the area's temporary files. */
    public FileDirectory directory(String name) {
        return storage.getTempDirectory(name);
    }
}
