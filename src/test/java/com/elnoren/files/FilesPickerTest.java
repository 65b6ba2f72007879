/*
 * Exercises the file picker activity through its category view and its folder view, clicking
 * RecyclerView rows and reading the activity's result intent. A content provider registered under
 * the media store authority answers queries from a static map of table paths to files, so category
 * lists show what a test puts there. newFile creates the files on disk under external storage. row
 * polls until a row with the given text is bound, and chosen presses the toolbar's confirm action
 * and returns the picked URIs. setUp grants the storage permission and resets shared state, so
 * tests do not see each other's provider rows, click timing or FileProvider roots.
 */
package com.elnoren.files;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.elnoren.mobile.TestApp;
import files.browse.SelectIntents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick local files by category or by folder, open a listed file in another app. */
@RunWith(RobolectricTestRunner.class)
public class FilesPickerTest {

    /** The device's media store: rows per table path, each a file on the device. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so a test can fill it before the activity queries, and setUp clears it; keys are
         * URI paths, the same as query uses.
         */
        public static final Map<String, List<File>> rows = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection; a column not handled below stays null.
            MatrixCursor cursor = new MatrixCursor(projection);
            // An unknown table gives an empty cursor, not null.
            List<File> files = rows.containsKey(uri.getPath()) ? rows.get(uri.getPath()) : new ArrayList<>();
            for (File file : files) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    // _ID is the 1-based position in the list. indexOf finds the first equal file,
                    // so a file listed twice gets the same id both times.
                    row[i] = column.equals(MediaStore.MediaColumns._ID) ? files.indexOf(file) + 1
                            : column.equals(MediaStore.MediaColumns.DISPLAY_NAME) ? file.getName()
                            : column.equals(MediaStore.MediaColumns.SIZE) ? file.length()
                            : column.equals(MediaStore.MediaColumns.DATA) ? file.getPath() : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * The methods that write change nothing and return null or 0.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() throws Exception {
        // Granted by default; withoutPermissionBackCancels denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Clears the fast-click guard so that a first click is not dropped as too soon after a
        // click from an earlier test.
        TestApp.resetFastClick();
        // Registers the provider under the media store authority, so content resolver queries
        // there reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MediaStoreProvider.rows.clear();
        // FileProvider keeps the roots it saw first for the process; each test has its own storage folder.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so reflection is needed to reach and clear it.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private File newFile(String path, int size) throws Exception {
        File file = new File(root, path);
        // Creates any missing parent folders. The file is filled with size zero bytes, so its
        // length equals size.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private FilesActivity start(SelectOptions options) {
        return Robolectric.buildActivity(FilesActivity.class, SelectIntents.createIntent(app, options)).setup().get();
    }

    /** The row of the list whose text (name or category) is the given one, once it is shown. */
    private View row(RecyclerView list, String text) throws Exception {
        // An array, so the lambda can hand back the view it found.
        View[] found = new View[1];
        TestApp.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // The category list shows its label in tv_category; file lists show the name in
                // tv_name.
                TextView name = list.getChildAt(i).findViewById(list.getId() == R.id.rv_categories ? R.id.tv_category : R.id.tv_name);
                if (name.getText().toString().equals(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private List<Uri> chosen(FilesActivity activity) {
        // Pressing confirm sets the result; the picked URIs come back in the order the files were
        // checked.
        activity.toolbar.getRightAction().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Result result = shadowOf(activity).getResultIntent().getParcelableExtra(SelectIntents.resultKey);
        return result.fileUriList;
    }

    // By category, the images of the media store are listed, one is checked and returned.
    @Test
    public void picksImageByCategory() throws Exception {
        File photo = newFile("DCIM/photo.jpg", 10);
        // The only image is photo.jpg. The pdf and the apk go in the files table, which feeds the
        // document and APK counts.
        MediaStoreProvider.rows.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath(), Arrays.asList(photo));
        MediaStoreProvider.rows.put(MediaStore.Files.getContentUri("external").getPath(),
                Arrays.asList(newFile("Docs/report.pdf", 10), newFile("tool.apk", 10)));
        FilesActivity activity = start(new SelectOptions());

        RecyclerView categories = activity.findViewById(R.id.rv_categories);
        // The category counts are static and fill in asynchronously; ZIP must stay 0 because no
        // archive was added.
        TestApp.waitFor(() -> Category.DOCUMENT.count == 1 && Category.APK.count == 1 && Category.ZIP.count == 0);
        // 图片 is the label of the images category.
        View images = row(categories, "图片");
        TestApp.waitFor(() -> ((TextView) images.findViewById(R.id.tv_count)).getText().toString().equals("1"));
        images.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView files = activity.findViewById(R.id.rv_files);
        row(files, "photo.jpg").findViewById(R.id.cb_selector).performClick();
        // The confirm label shows the number of selected files in brackets.
        assertEquals("确定(1)", activity.toolbar.getRightAction().getText().toString());
        assertEquals(Arrays.asList(Uri.fromFile(photo)), chosen(activity));
    }

    // By folder, a directory is opened and its files are checked and returned.
    @Test
    public void picksFilesByFolder() throws Exception {
        File report = newFile("Docs/report.pdf", 10);
        File notes = newFile("Docs/notes.txt", 10);
        // Dot files are not listed, so Docs shows two items.
        newFile("Docs/.hidden", 10);
        FilesActivity activity = start(new SelectOptions());

        // Opens the display-mode dialog, which is shown after the looper runs.
        activity.findViewById(R.id.tv_switch_category).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DisplayByDialogFragment dialog = (DisplayByDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DisplayByDialogFragment.class.getName());
        dialog.getView().findViewById(R.id.by_file_path_view).performClick();
        // Child 1 of the flipper is the folder view.
        assertEquals(1, activity.viewFlipper.getDisplayedChild());

        RecyclerView top = activity.secondFragment.getView().findViewById(R.id.rv_files);
        row(top, "Docs").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView path = activity.secondFragment.getView().findViewById(R.id.tv_path);
        assertTrue(path.getText().toString().endsWith("/Docs"));

        // Child fragment 1 holds the opened Docs folder, and fragment 0 the top level.
        RecyclerView docs = (RecyclerView) activity.secondFragment.getChildFragmentManager().getFragments()
                .get(1).getView().findViewById(R.id.rv_files);
        row(docs, "notes.txt").findViewById(R.id.cb_selector).performClick();
        row(docs, "report.pdf").findViewById(R.id.cb_selector).performClick();
        assertEquals(2, docs.getAdapter().getItemCount());
        // Order follows the checks: notes, then report.
        assertEquals(Arrays.asList(Uri.fromFile(notes), Uri.fromFile(report)), chosen(activity));
    }

    // A listed file opens in the app that views it, through the app's file provider.
    @Test
    public void listedFileOpensInViewer() throws Exception {
        newFile("Docs/report.pdf", 10);
        // Registers an app that views content URIs, so the view intent has a target.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName viewer = new ComponentName("com.viewer", "com.viewer.ViewActivity");
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        pm.addIntentFilterForActivity(viewer, filter);
        FilesActivity activity = start(new SelectOptions());
        // Switches straight to the folder view, the same as choosing by path in the dialog.
        activity.displayListener.onPositionSelected(1);

        RecyclerView top = activity.secondFragment.getView().findViewById(R.id.rv_files);
        row(top, "Docs").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView docs = (RecyclerView) activity.secondFragment.getChildFragmentManager().getFragments()
                .get(1).getView().findViewById(R.id.rv_files);
        // Resets the guard after the Docs click, so the click on the file is not dropped.
        TestApp.resetFastClick();
        row(docs, "report.pdf").performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The file is shared through the app's FileProvider authority, not as a file URI.
        assertEquals("com.elnoren.mobile.appFileProvider", opened.getData().getAuthority());
        // The type is resolved from the .pdf extension.
        assertEquals("application/pdf", opened.resolveType(app));
    }

    // A check past the size or count limit is refused with the reason, and the file stays unselected.
    @Test
    public void checksPastTheLimitsAreRefused() throws Exception {
        // 2 MB against the 1 MB limit set below.
        newFile("big.pdf", 2 * 1024 * 1024);
        newFile("a.txt", 10);
        newFile("b.txt", 10);
        newFile("c.txt", 10);
        SelectOptions options = new SelectOptions();
        options.setMaxCount(2);
        options.setMaxFileSize(1024 * 1024);
        FilesActivity activity = start(options);
        activity.displayListener.onPositionSelected(1);
        RecyclerView top = activity.secondFragment.getView().findViewById(R.id.rv_files);

        View big = row(top, "big.pdf").findViewById(R.id.cb_selector);
        big.performClick();
        assertEquals("文件不能大于1MB", ShadowToast.getTextOfLatestToast());
        // The refused check leaves the selection empty.
        assertTrue(activity.viewModel.getFilesLiveData().getValue().isEmpty());
        row(top, "a.txt").findViewById(R.id.cb_selector).performClick();
        row(top, "b.txt").findViewById(R.id.cb_selector).performClick();
        row(top, "c.txt").findViewById(R.id.cb_selector).performClick();
        // The third check goes past maxCount 2 and is refused, so the label stays at 2.
        assertEquals("最多只能选择2个文件", ShadowToast.getTextOfLatestToast());
        assertEquals("确定(2)", activity.toolbar.getRightAction().getText().toString());
    }

    // Without the storage permission the picker asks for it, and back cancels it.
    @Test
    public void withoutPermissionBackCancels() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FilesActivity activity = start(new SelectOptions());

        // Without the permission the folder fragment is never created.
        assertEquals(null, activity.secondFragment);
        activity.onBackPressed();
        // Back cancels the picker, and the activity finishes.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
