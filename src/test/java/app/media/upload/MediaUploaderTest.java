/*
 * Checks that the media uploader sends a picked file to the stub server and reports the outcome
 * through its listener. setUp starts the server, signs in and clears the static singleton so that
 * getInstance yields the uploader this test configures. It then registers a listener that copies
 * the success attachment or the error message into one-element arrays, which the tests poll with
 * TestApp.waitFor. tearDown stops the server after each test.
 */
package app.media.upload;

import android.net.Uri;

import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.attachment.Attachment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaUploaderTest {
    private StubServer server;
    private MediaUploader uploader;
    /**
     * One-element arrays let the anonymous listener store results that the test body reads; they
     * are cleared only by a new test instance or by an explicit reset.
     */
    private final Attachment[] uploaded = new Attachment[1];
    private final String[] error = new String[1];

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestApp.signIn("13800000001", "study123");
        // Cleared before getInstance so this test does not reuse the uploader, and its listeners,
        // that a previous test stored in the static field.
        MediaUploader.instance = null;
        uploader = MediaUploader.getInstance(RuntimeEnvironment.getApplication());
        uploader.addListener(new MediaUploader.UploadListener() {
            public void onUploadStart(MediaUploader.UploadTask task) { }
            public void onUploadSuccess(MediaUploader.UploadTask task, Attachment data) { uploaded[0] = data; }
            public void onUploadError(MediaUploader.UploadTask task, String errorMsg) { error[0] = errorMsg; }
            public void onUpdate(MediaUploader.UploadTask task) { }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Creates or overwrites the named file in the app's cache dir; try-with-resources closes the
     * stream before the file is handed to the uploader.
     */
    private static File file(String name, byte[] content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    @Test
    public void pickedVideoIsUploadedAndItsCloudObjectComesBack() throws Exception {
        File video = file("clip.mp4", "not really a video".getBytes("UTF-8"));
        Uri uri = Uri.fromFile(video);
        uploader.uploadUri(RuntimeEnvironment.getApplication(), uri, null);
        // Waits on either outcome, so a failed upload ends the wait as well as a successful one.
        TestApp.waitFor(() -> uploaded[0] != null || error[0] != null);

        assertNull(error[0]);
        assertEquals(29, uploaded[0].getAttachmentType());
        // The returned object id is looked up in the stub server's chat files, tying the success
        // callback to what the server actually stored.
        String objectId = uploaded[0].getAtt_video().getObjectId2();
        // the transcoded copy of the video is what gets uploaded
        assertTrue(server.data.getAsJsonObject("chat").getAsJsonObject("files").getAsJsonObject(objectId).get("name").getAsString().endsWith(".mp4"));
        assertEquals(video.length(), uploaded[0].getAtt_video().getFileLength());
        assertNull(uploader.getTaskByUri(uri.toString()));
    }

    @Test
    public void emptyOrMissingFileIsReportedAndCanBeTriedAgain() throws Exception {
        // A zero-byte file must fail, and afterwards no task may stay keyed by its uri, so the
        // same uri can be uploaded again.
        Uri empty = Uri.fromFile(file("empty.mp4", new byte[0]));
        uploader.uploadUri(RuntimeEnvironment.getApplication(), empty, null);
        TestApp.waitFor(() -> error[0] != null);
        assertEquals("上传失败!", error[0]);
        assertNull(uploader.getTaskByUri(empty.toString()));

        // Reset so the next assertion sees only the second call's message.
        error[0] = null;
        uploader.uploadUri(RuntimeEnvironment.getApplication(), Uri.fromFile(new File("/no/such.mp4")), null);
        // Checked without waitFor: the missing-file error must reach the listener before uploadUri
        // returns.
        assertEquals("解析视频文件失败!", error[0]);
    }
}
