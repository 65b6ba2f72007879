/*
 * Runs the data-migration screen under Robolectric with the migration service wired in by hand.
 * The first test seeds an old folder under shared storage and a book row in the SQLite table. It
 * then waits for the progress dialog to report completion and checks where each kind of file ended
 * up and that the book's stored path was rewritten. A second test presets the migrators' stored
 * versions to check that only the book-cache step still runs. A third denies the storage
 * permission and follows the screen's way to the app's system settings.
 */
package com.elnoren.mobile.dramemex;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.widget.TextView;

import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.dramemex.DrameMexFragment;
import app.dramemex.DrameMexManager;
import app.dramemex.migrator.BookMigrator;
import app.dramemex.migrator.VideoMigrator;
import app.storage.BookStore;
import common.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataMigrationTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the manager keeps the migrators of the application it was first asked with
        DrameMexManager.instance = null;
        // the host binds the migration service by intent
        DrameMexService service = Robolectric.setupService(DrameMexService.class);
        // When the app binds to this component, Robolectric hands back the service's own binder,
        // so the activity talks to a real service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DrameMexService.class), service.onBind(null));
    }

    /**
     * Creates missing parent folders, writes the text as UTF-8 and returns the file, so seeding
     * fits in one expression.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void migrationMovesOldDataAndReportsCompletion() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Old data root on shared storage; Books, the ssid-named cache folder, Users and ssvideo
        // each go to a different target, as the assertions below show.
        File old = new File(Environment.getExternalStorageDirectory(), "vendorapp/elnoren");
        File bookFile = write(new File(old, "Books/calculus.pdf"), "calculus");
        write(new File(old, "ss100/page1.txt"), "page 1");
        write(new File(old, "Users/100001/notes.json"), "{}");
        write(new File(old, "ssvideo/lesson1.mp4"), "video");
        // The book row links ssid ss100 to the old file path; migration has to move the file and
        // rewrite book_path.
        ContentValues row = new ContentValues();
        row.put("ssid", "ss100");
        row.put("book_path", bookFile.getAbsolutePath());
        new SqliteBookDao(app).getDatabase().insert(SqliteBookDao.TABLE, null, row);

        ActivityController<DrameMexActivity> controller = Robolectric.buildActivity(DrameMexActivity.class).setup();
        DrameMexActivity activity = controller.get();
        // The progress dialog is found by its class-name tag.
        DrameMexFragment dialog = (DrameMexFragment) activity.getSupportFragmentManager().findFragmentByTag(DrameMexFragment.class.getName());
        TestApp.waitFor(() -> app.getString(R.string.data_migrate_complete).equals(dialog.progressText.getText().toString()));
        assertEquals(100, dialog.progressBar.getProgress());

        File files = app.getFilesDir();
        Book book = new BookStore(app).getBooks().get(0);
        // Books land directly in the app's files folder, and the stored path now points there.
        assertEquals(new File(files, "calculus.pdf").getAbsolutePath(), book.getBookPath());
        assertEquals("calculus", read(new File(book.getBookPath())));
        assertEquals("page 1", read(new File(files, "ss100/page1.txt")));
        assertEquals("{}", read(new File(files, "Users/100001/notes.json")));
        // Videos go to the video folder of the app's external files, not to internal storage.
        assertEquals("video", read(new File(app.getExternalFilesDir(null), "video/lesson1.mp4")));

        // the screen closes a second after the migration completes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upgradeFromTheFirstMigrationMovesTheCacheOfBooksAlreadyInTheApp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // a version that already moved the book files and the videos, but kept the books' caches in its external files
        PreferenceUtils.putInt(app, BookMigrator.PREFS_NAME, BookMigrator.VERSION_KEY, 1);
        PreferenceUtils.putInt(app, VideoMigrator.PREFS_NAME, VideoMigrator.VERSION_KEY, VideoMigrator.VERSION);
        File bookFile = write(new File(app.getFilesDir(), "algebra.pdf"), "algebra");
        write(new File(app.getExternalFilesDir(null), "ss200/page1.txt"), "page 1");
        ContentValues row = new ContentValues();
        row.put("ssid", "ss200");
        row.put("book_path", bookFile.getAbsolutePath());
        new SqliteBookDao(app).getDatabase().insert(SqliteBookDao.TABLE, null, row);

        DrameMexActivity activity = Robolectric.buildActivity(DrameMexActivity.class).setup().get();
        DrameMexFragment dialog = (DrameMexFragment) activity.getSupportFragmentManager().findFragmentByTag(DrameMexFragment.class.getName());
        TestApp.waitFor(() -> app.getString(R.string.data_migrate_complete).equals(dialog.progressText.getText().toString()));
        // The cache for ss200 has moved from external files into the files folder.
        assertEquals("page 1", read(new File(app.getFilesDir(), "ss200/page1.txt")));
    }

    @Test
    public void deniedStoragePermissionLeadsToAppSettings() {
        // No storage permission is granted, so the screen shows its reason dialog before asking.
        DrameMexActivity activity = Robolectric.buildActivity(DrameMexActivity.class).setup().get();
        // the reason comes first, then the system prompt
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The denial is fed straight into the callback with the activity's own request code, as
        // the system would deliver it.
        activity.onRequestPermissionsResult(DrameMexActivity.REQUEST_CODE_PERMISSION,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        TextView action = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(app.getString(R.string.cxscan_settings), action.getText().toString());
        action.performClick();
        // The Snackbar action starts the settings screen for a result, so it is read from the
        // for-result queue.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // No fragment was ever added, because migration never started without the permission.
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());
    }
}
