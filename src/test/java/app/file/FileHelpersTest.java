/*
 * Exercises the file helpers in an app run under Robolectric. newFile writes a three-byte file
 * into an external-files subdirectory, and addViewer registers an activity that views content
 * URIs. The first test follows one file through icon lookup, loading into a FileItem in the
 * background, and resolving an intent through the FileProvider. The second test checks extension
 * parsing, names built from the date, and the extension groups.
 */
package app.file;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.provider.DocumentFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;

import app.fileopen.FileIntentFactory;
import com.elnoren.library.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileHelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private File newFile(String name) throws Exception {
        // The stream is opened directly on a file inside the returned directory, so the helper
        // must already have created the directory.
        File dir = AppDirectories.externalFilesSubdirectory(app, "files", "docs").getDirectory();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three bytes, which the loaded FileItem must report as its size.
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    private void addViewer() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName viewer = new ComponentName("com.viewer", "com.viewer.ViewActivity");
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the content scheme matches, so the activity is found only for URIs the FileProvider
        // hands out, not for file URIs.
        filter.addDataScheme("content");
        pm.addIntentFilterForActivity(viewer, filter);
    }

    // A stored file is described, classified and opened in another app through the FileProvider.
    @Test
    public void storedFileIsLoadedClassifiedAndOpened() throws Exception {
        // The name contains two dots, so the extension must be taken after the last one, pdf, for
        // the icon and the MIME type to match.
        File file = newFile("report.v2.pdf");
        assertEquals(R.mipmap.cx_res_ic_file_pdf_75dp, FileUtils.getFileIconResource(FileUtils.getFileExtensionOf(file)));

        android.arch.lifecycle.LiveData<FileItem> item = FileItem.createLoader().loadFileItem(app, Uri.fromFile(file));
        // Polls up to 200 times, 10 ms apart (about two seconds), and runs the main-looper tasks
        // between sleeps until the loader posts a value.
        for (int i = 0; i < 200 && item.getValue() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("report.v2.pdf", item.getValue().getName());
        assertEquals(3, item.getValue().getSize());
        assertEquals("application/pdf", item.getValue().getMimeType());

        // FileProvider caches its roots per process, so the no-viewer case shares this test.
        FileIntentFactory factory = new FileIntentFactory(app);
        // With no activity that can view the content URI, resolution returns null.
        assertNull(factory.resolveIntent(DocumentFile.fromFile(file)));
        addViewer();
        Intent intent = factory.resolveIntent(DocumentFile.fromFile(file));
        assertEquals("com.elnoren.mobile.appFileProvider", intent.getData().getAuthority());
        assertEquals("application/pdf", intent.resolveType(app));
        // The read grant lets the receiving activity open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // An ordinary document is opened without the new-task flag, unlike the APK below.
        assertEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent apk = factory.resolveIntent(DocumentFile.fromFile(newFile("tool.apk")));
        // An APK file gets the new-task flag on its intent.
        assertTrue((apk.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // Slips: the extension is after the last dot, the date name is not blank, the groups are filled.
    @Test
    public void extensionDateAndGroups() {
        // Of three parts, only the text after the last dot is taken as the extension.
        assertEquals("gz", FileUtils.extractExtension("backup.tar.gz"));
        // A trailing dot leaves nothing after it, which is reported as null rather than an empty
        // string.
        assertNull(FileUtils.extractExtension("name."));
        // The pattern requires eight digits, an underscore, six digits, then a dot and the given
        // extension.
        assertTrue(FileUtils.formatCurrentDate("mp4").matches("\\d{8}_\\d{6}\\.mp4"));
        assertEquals(R.mipmap.cx_res_ic_file_excel_75dp, FileUtils.getFileIconResource("xlsx"));
        // The document check accepts an upper-case extension.
        assertTrue(ExtensionGroups.isInGroupB("png") && ExtensionGroups.isInGroupC("mp4") && ExtensionGroups.isDocument("PDF"));
    }
}
