/*
 * Moves book files, per-book cache folders and user folders into the StorageDirs targets in
 * numbered steps, recording the last finished step under a preference key. A stored 0 runs the
 * shared-external-storage step and stores 1. Any value up to 1 then runs the app-external-files
 * step and stores 2. Each step copies user entries first and then walks every book from bookStore,
 * copying its file, pointing its database row at the copy and copying its cache folder. A failure
 * on one item is printed and skipped, so every path returns success.
 */
package app.dramemex.migrator;

import android.content.Context;
import android.os.Environment;

import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;

import app.dramemex.MigrateResult;
import app.file.AppDirectories;
import app.file.FileUtils;
import app.storage.StorageDirs;
import app.storage.BookStore;
import lib.core.dao.BookDao;
import app.base.util.StringUtils;
import common.util.PreferenceUtils;
import app.config.AppConfig2;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 书文件导出和用户数据导出
 */
public class BookMigrator implements Migrator {
    public static final String PREFS_NAME = "book_data_migrate";
    public static final String VERSION_KEY = "version";
    /**
     * The final step number: isMigrated compares the stored value with it using >=, and
     * markMigrated writes it.
     */
    public static final int VERSION = 2;
    public Context context;
    public BookDao bookDao;
    public BookStore bookStore;

    public BookMigrator(Context context) {
        this.context = context.getApplicationContext();
        bookDao = new SqliteBookDao(this.context);
        bookStore = new BookStore(this.context);
    }

    /**
     * 按已保存的版本号依次执行各版本的数据迁移
     */
    private MigrateResult upgrade() {
        // Reads 0 when nothing has been stored yet, which is treated as a setup that has never
        // migrated.
        int version = PreferenceUtils.getInt(context, PREFS_NAME, VERSION_KEY, 0);
        if (version == 0) {
            migrateExternalUsers();
            migrateExternalBookFiles();
            //direct mark migrated to version1 to avoid duplicate migrate operation
            setVersion(1);
        }
        // With a stored 0 both blocks run and the value ends at 2, while with a stored 1 only this
        // block runs; a stored 2 never reaches here because migrate() returns early.
        if (version <= 1) {
            //run migration tasks
            migrateInternalUsers();
            migrateInternalBookFiles();
            //mark migration complete to version2
            setVersion(2);
        }
        // The results of the copy methods are ignored, so even partial failures report success
        // with no message.
        return new MigrateResult(true, null);
    }

    private MigrateResult migrateExternalBookFiles() {
        //get old book path
        File oldDir = new File(
                android.os.Environment.getExternalStorageDirectory(),
                "vendorapp/" + AppConfig2.DIR_NAME);
        File bookDirectory = StorageDirs.getDefault(context).getDirectory();
        List<Book> books = bookStore.getBooks();
        for (Book book : books) {
            String path = book.getBookPath();
            // An empty path skips only the file copy, and the cache-folder copy below still runs
            // for that book.
            if (!StringUtils.isEmpty(path)) {
                //the path already changed to internal dir, no need to migrate again
                if (!path.startsWith(bookDirectory.getAbsolutePath())) {
                    try {
                        File file = new File(path);
                        // The target keeps only the source file name, so two books with the same
                        // file name in different folders map to the same target path.
                        File targetFile = new File(bookDirectory.getAbsolutePath(),
                                file.getName());
                        FileUtils.copyFiles(file, targetFile);
                        //update database
                        book.setBookPath(targetFile.getAbsolutePath());
                        // Runs only if copyFiles did not throw, so a failed copy leaves the old
                        // path in the database and a later step retries it.
                        bookDao.update(book);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                //migrate book cache dir to application external storage directory
                File oldCacheDir = new File(oldDir, book.getSsid());
                File newCacheDir = new File(bookDirectory, book.getSsid());
                //only copy if target path does not exist yet
                if (oldCacheDir.exists() && !newCacheDir.exists()) {
                    FileUtils.copyFiles(oldCacheDir, newCacheDir);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new MigrateResult(true, null);
    }

    private MigrateResult migrateInternalBookFiles() {
        // Same flow as migrateExternalBookFiles, but cache folders come from the app's external
        // files directory.
        File saveDir = AppDirectories.externalFilesDirectory(context)
                .getDirectory();
        File bookDirectory = StorageDirs.getDefault(context).getDirectory();
        List<Book> books = bookStore.getBooks();
        for (Book book : books) {
            String path = book.getBookPath();
            if (!StringUtils.isEmpty(path)) {
                //the path already changed to internal dir, no need to migrate again
                if (!path.startsWith(bookDirectory.getAbsolutePath())) {
                    try {
                        File file = new File(path);
                        File targetFile = new File(bookDirectory.getAbsolutePath(),
                                file.getName());
                        FileUtils.copyFiles(file, targetFile);
                        //update database
                        book.setBookPath(targetFile.getAbsolutePath());
                        bookDao.update(book);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                //migrate book cache dir to application external storage directory
                File oldCacheDir = new File(saveDir, book.getSsid());
                File newCacheDir = new File(bookDirectory, book.getSsid());
                //only copy if target path does not exist yet
                if (oldCacheDir.exists() && !newCacheDir.exists()) {
                    FileUtils.copyFiles(oldCacheDir, newCacheDir);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new MigrateResult(true, null);
    }

    private MigrateResult migrateExternalUsers() {
        File oldDir = new File(
                new File(
                        Environment.getExternalStorageDirectory(),
                        "vendorapp/" + AppConfig2.DIR_NAME),
                "Users");
        File newDir = StorageDirs.getNamed(context, "Users").getDirectory();
        // listFiles returns null when the folder is missing or is not a directory, and the check
        // below covers that case and an empty folder alike.
        File[] listFiles = oldDir.listFiles();
        if (listFiles != null && listFiles.length != 0) {
            for (File file : listFiles) {
                File targetFile = new File(newDir, file.getName());
                //make sure dir only copy if target not exists
                if (!targetFile.exists()) {
                    try {
                        // An IOException skips only this entry, and the loop continues with the
                        // rest.
                        FileUtils.copyFiles(file, targetFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return new MigrateResult(true, null);
    }

    private MigrateResult migrateInternalUsers() {
        // getExternalFilesDir can return null when external storage is unavailable, hence the null
        // guard on the next line.
        File oldDir = context.getExternalFilesDir("Users");
        File newDir = StorageDirs.getNamed(context, "Users").getDirectory();
        File[] listFiles = oldDir != null ? oldDir.listFiles() : null;
        if (listFiles != null && listFiles.length != 0) {
            for (File file : listFiles) {
                File targetFile = new File(newDir, file.getName());
                //make sure dir only copy if target not exists
                if (!targetFile.exists()) {
                    try {
                        FileUtils.copyFiles(file, targetFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return new MigrateResult(true, null);
    }

    private void setVersion(int version) {
        PreferenceUtils.putInt(context, PREFS_NAME, VERSION_KEY, version);
    }

    @Override
    public boolean isMigrated() {
        return PreferenceUtils.getInt(context, PREFS_NAME, VERSION_KEY, 0) >= VERSION;
    }

    @Override
    public void markMigrated() {
        // Jumps straight to the final version, so later upgrade() calls and their file copies
        // never run.
        PreferenceUtils.putInt(context, PREFS_NAME, VERSION_KEY, VERSION);
    }

    @Override
    public MigrateResult migrate() {
        // This guard is why upgrade() only sees stored versions below 2.
        if (isMigrated()) {
            return new MigrateResult(true, null);
        }
        return upgrade();
    }
}
