/*
 * Runs cloud-disk features end to end under Robolectric against a server started in setUp, after
 * signing in a fixed user. Each test starts an asynchronous operation and blocks in
 * TestApp.waitFor until a callback or LiveData sets a result. It then checks that result and reads
 * server.data through entry or seedContent to see what was stored. The tests cover batch and
 * single uploads, where content the server already holds under the same CRC is registered with an
 * instant flag. They also cover folder choice with saving a resource, video play URL lookup, and
 * watermark submission.
 */
package cloud.belrafen;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.imageeditlibrary.watermark.bean.WaterMarkUploadResult;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkData;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.clouddisk.UploadFile;
import com.elnoren.mobile.clouddisk.UploadParams;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.UploadListActivity;
import com.elnoren.mobile.resource.Resource;
import com.fanzhou.loader.Result;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.watermark.WatermarkRepository;
import cloud.belrafen.upload.CloudDiskUploader;
import common.task.TaskCallback;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cloud disk uploads, folder choice, saving, video play URLs and watermarks against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // A new server for every test; tearDown stops it after each one.
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        // The lookups in entry read the array under user id 100001, which the tests treat as this
        // account's files.
        TestApp.signIn("13800000001", "study123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadListSendsKnownContentByCrcAndNewContentInParts() throws Exception {
        // Copies the bytes of a file the server already stores, so the CRC matches an existing
        // object while the name is new.
        File known = write("讲义副本.txt", seedContent("课程讲义.txt"));
        File fresh = write("新笔记.txt", "第一章的笔记".getBytes(StandardCharsets.UTF_8));
        UploadParams params = new UploadParams();
        params.setFolderId("5001");
        Intent intent = UploadIntents.createUploadIntent(context,
                new ArrayList<>(Arrays.asList(Uri.fromFile(known), Uri.fromFile(fresh))), params);

        UploadListActivity activity = Robolectric.buildActivity(UploadListActivity.class, intent).setup().get();
        // The activity finishes itself when the uploads are done; waitFor polls until isFinishing
        // turns true.
        TestApp.waitFor(activity::isFinishing);

        for (UploadFile file : activity.uploadFiles) {
            // 1 marks a finished upload for every file in the list.
            assertEquals(1, file.getUpload());
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<CloudDiskFile1> results = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("data");
        // Results keep the order in which the URIs were passed in.
        assertEquals(Arrays.asList("讲义副本.txt", "新笔记.txt"), Arrays.asList(results.get(0).getName(), results.get(1).getName()));
        // The copy of known content was registered by CRC. The fresh file was stored in folder
        // 5001 and has no instant field.
        assertTrue(entry("讲义副本.txt").get("instant").getAsBoolean());
        assertEquals("5001", entry("新笔记.txt").get("fldid").getAsString());
        assertNull(entry("新笔记.txt").get("instant"));
    }

    @Test
    public void uploadListReturnsOnceAFilePickedTwiceIsSent() throws Exception {
        File file = write("新笔记.txt", "第一章的笔记".getBytes(StandardCharsets.UTF_8));
        Intent intent = UploadIntents.createUploadIntent(context,
                new ArrayList<>(Arrays.asList(Uri.fromFile(file), Uri.fromFile(file))), new UploadParams());

        UploadListActivity activity = Robolectric.buildActivity(UploadListActivity.class, intent).setup().get();
        TestApp.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<CloudDiskFile1> results = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("data");
        // The same URI picked twice gives one result, and the activity still finishes with
        // RESULT_OK.
        assertEquals(1, results.size());
    }

    @Test
    public void uploaderStoresFileInRootThenRegistersSameContentByCrc() throws Exception {
        File file = write("照片.jpg", "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        Result first = upload(file);
        assertEquals(1, first.getStatus());
        assertEquals("照片.jpg", ((CloudDiskFile1) first.getData()).getName());
        // With no folder given, the uploader stores the file in folder id 0.
        assertEquals("0", entry("照片.jpg").get("fldid").getAsString());

        Result second = upload(write("照片2.jpg", "jpeg bytes".getBytes(StandardCharsets.UTF_8)));
        // The same bytes under another name point to the same stored object and are flagged
        // instant.
        assertEquals(((CloudDiskFile1) first.getData()).getObjectId(), ((CloudDiskFile1) second.getData()).getObjectId());
        assertTrue(entry("照片2.jpg").get("instant").getAsBoolean());
    }

    @Test
    public void chosenFolderReceivesSavedResourceAndMissingFolderIsRefused() throws Exception {
        AtomicReference<CloudDiskFile1> chosen = new AtomicReference<>();
        CloudFolderChooser.launch(context, new CloudFolderChooser.FolderChooseListener() {
            public void onSelected(CloudDiskFile1 file, CloudDiskFile1 folder) {
                chosen.set(folder);
            }

            public void onCancel() {
            }
        });
        // launch opens the folder activity. notifySingleSelected then passes the pick to the
        // registered listener, which stores it in chosen.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.elnoren.mobile.clouddisk.ui.CloudChooseFolderActivity", started.getComponent().getClassName());
        CloudFolderChooser.notifySingleSelected(new Gson().fromJson(entry("我的资料"), CloudDiskFile1.class));

        Resource resource = new Resource();
        resource.setCataid(Resource.CATA_COURSE);
        resource.setKey("course-42");
        // save joins the result code and the message with a space; 1 means saved, here into the
        // existing folder.
        assertEquals("1 保存成功", save(resource, chosen.get()));
        // The saved entry takes the resource key as its name and lands in folder 5001.
        assertEquals("5001", entry("course-42").get("fldid").getAsString());

        // A folder with a resid the server does not know gives result 0 and the folder-missing
        // message.
        assertEquals("0 文件夹不存在", save(resource, new Gson().fromJson("{\"resid\":\"404\"}", CloudDiskFile1.class)));
    }

    @Test
    public void videoPlayUrlIsResolvedThroughRedirectOrExplained() throws Exception {
        AttVideo video = new AttVideo();
        // Uses the object id of a seeded video file.
        video.setObjectId(entry("开课视频.mp4").get("objectId").getAsString());
        Result result = loadVideo(video);
        assertEquals(1, result.getStatus());
        // The play URL is built from the object id.
        assertEquals("https://video.example/play/" + video.getObjectId() + ".m3u8", result.getData());

        video.setObjectId("obj-missing");
        Result missing = loadVideo(video);
        // An unknown object gives status 0 with the server's message.
        assertEquals(0, missing.getStatus());
        assertEquals("视频不存在", missing.getMessage());

        AttVideo cloudVideo = new AttVideo();
        cloudVideo.setResid("5003");
        // A video known only by resid 5003 resolves to the same URL as the seeded video.
        assertEquals(result.getData(), loadVideo(cloudVideo).getData());
    }

    @Test
    public void watermarkIsSubmittedForUploadedFile() throws Exception {
        WatermarkRepository repository = new WatermarkRepository();
        // A result of 1 means the upload worked; the returned object id is used by the mark below.
        WaterMarkUploadResult uploaded = await(repository.uploadFile(ProcessLifecycleOwner.get(), write("合同.pdf", "pdf".getBytes())));
        assertEquals(1, uploaded.getResult());

        WatermarkData mark = new WatermarkData();
        // The mark refers to the file's entry by resid and to the uploaded object by its id.
        mark.setResId(entry("合同.pdf").get("resid").getAsString());
        mark.setObjectId(uploaded.getObjectId());
        mark.setContent("仅供学习");
        mark.setFontColor("#80FF0000");
        assertEquals(1, await(repository.submitMark(ProcessLifecycleOwner.get(), mark)).getResult());
        // Marks are stored as a list under the user id; the first one is the mark just sent.
        JsonObject stored = server.data.getAsJsonObject("cloud").getAsJsonObject("marks").getAsJsonArray("100001").get(0).getAsJsonObject();
        assertEquals("仅供学习", stored.get("content").getAsString());
    }

    /**
     * Writes into the app's cache directory, replacing any file of that name.
     */
    private File write(String name, byte[] content) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /**
     * Reads the named entry's crc, finds the stored object under that crc, and Base64-decodes its
     * content.
     */
    private byte[] seedContent(String name) {
        String crc = entry(name).get("crc").getAsString();
        JsonObject object = server.data.getAsJsonObject("cloud").getAsJsonObject("objects").getAsJsonObject(crc);
        return Base64.getDecoder().decode(object.get("content").getAsString());
    }

    /** The signed-in user's file or folder of that name (or resource key) on the server. */
    private JsonObject entry(String name) {
        JsonArray files = server.data.getAsJsonObject("cloud").getAsJsonObject("users").getAsJsonArray("100001");
        for (JsonElement file : files) {
            JsonObject entry = file.getAsJsonObject();
            // Returns the first entry whose name matches exactly.
            if (name.equals(entry.get("name").getAsString())) {
                return entry;
            }
        }
        // Fails the test and shows the whole list when no entry has that name.
        throw new AssertionError("no " + name + " in " + files);
    }

    private Result upload(File file) throws Exception {
        AtomicReference<Result> result = new AtomicReference<>();
        // The callback may run on another thread; AtomicReference makes the value visible to the
        // polling thread.
        CloudDiskUploader.getInstance().upload(file, result::set);
        TestApp.waitFor(() -> result.get() != null);
        return result.get();
    }

    private String save(Resource resource, CloudDiskFile1 folder) throws Exception {
        AtomicReference<String> outcome = new AtomicReference<>();
        // The outcome string is the result code, a space, then the message.
        ResourceSaver.getInstance(context).saveResource(context, resource, folder, (result, msg) -> outcome.set(result + " " + msg));
        TestApp.waitFor(() -> outcome.get() != null);
        return outcome.get();
    }

    private Result loadVideo(AttVideo video) throws Exception {
        AtomicReference<Result> result = new AtomicReference<>();
        // onError does nothing, so only a completed load sets result and ends the wait.
        new VideoPlayLoader(context, video).loadVideoUrl(ProcessLifecycleOwner.get(), new TaskCallback<Result>() {
            public void onComplete(Result loaded) {
                result.set(loaded);
            }

            public void onError(Throwable error) {
            }
        });
        TestApp.waitFor(() -> result.get() != null);
        return result.get();
    }

    private static <T> T await(LiveData<T> data) throws Exception {
        AtomicReference<T> value = new AtomicReference<>();
        // Observes without a lifecycle; the first non-null value ends the wait and is returned.
        data.observeForever(value::set);
        TestApp.waitFor(() -> value.get() != null);
        return value.get();
    }
}
