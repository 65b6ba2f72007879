/*
 * Drives ExamUploadDispatcher against a local StubServer and checks what ReportManager reports and
 * what the server stores. setUp starts the server, signs in and routes every report into the
 * shared reports list. tearDown clears that listener before stopping the server. The one test
 * fills the dispatcher's upload slots with empty tasks so that later tasks must queue. It then
 * checks upload order, the stored metadata, the removal of uploaded local files, and that a queued
 * task that fails sends no report.
 */
package com.elnoren.mobile.exam;

import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.exam.upload.ExamUploadDispatcher;
import com.elnoren.mobile.webapp.bean.CollectData;
import com.fanzhou.loader.Result;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.core.mobile.exam.upload.ReportManager;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ExamUploadTest {
    private StubServer server;
    /**
     * Filled by the ReportManager listener in arrival order, so index 0 is the first task to
     * report and index 1 the second.
     */
    private final List<Result<List<CollectData>>> reports = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestApp.signIn("13800000001", "study123");
        // ReportManager is reached through getInstance, so the listener set here stays in place
        // until tearDown sets it to null.
        ReportManager.getInstance().setListener(reports::add);
    }

    @After
    public void tearDown() {
        ReportManager.getInstance().setListener(null);
        server.stop();
    }

    /**
     * Builds a CollectData whose localPath points into the app cache directory; with null content
     * nothing is written, so this method creates no file for that path.
     */
    private static CollectData evidence(String name, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        if (content != null) {
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        }
        CollectData item = new CollectData();
        item.localPath = file.getAbsolutePath();
        return item;
    }

    @Test
    public void queuedEvidenceIsUploadedInTheOrderItWasQueued() throws Exception {
        ExamUploadDispatcher dispatcher = new ExamUploadDispatcher();
        // five tasks without items hold five of the six upload slots (they never report)
        for (int i = 0; i < 5; i++) {
            dispatcher.createTask(null, Collections.<CollectData>emptyList());
        }
        CollectData face = evidence("face1.jpg", "face snapshot");
        CollectData same = evidence("face2.jpg", "face snapshot");
        // The JSON passed here carries examId "e7", which the test later finds on the stored
        // record of the first uploaded file.
        dispatcher.createTask("{\"examId\":\"e7\"}", Arrays.asList(face, same));
        // no slot left: these two wait in the queue; the second one's file is gone, so its upload fails
        CollectData screen = evidence("screen.jpg", "screen snapshot");
        dispatcher.createTask(null, Collections.singletonList(screen));
        CollectData gone = evidence("screen2.jpg", null);
        dispatcher.createTask(null, Collections.singletonList(gone));

        // Two reports are expected: the face task and the screen task. The empty tasks never
        // report and the failing task is not reported, so a third report never arrives.
        TestApp.waitFor(() -> reports.size() == 2);
        Result<List<CollectData>> first = reports.get(0);
        // Status 1 is expected both on the report and on each item of the face task.
        assertEquals(1, first.getStatus());
        assertEquals(1, face.getUploadStatus());
        assertEquals(1, same.getUploadStatus());
        // Records are stored under cloudFiles with key "100001", in upload order: index 0 is
        // face1.jpg, 1 is face2.jpg and 2 is screen.jpg.
        JsonArray stored = server.data.getAsJsonObject("cloudFiles").getAsJsonArray("100001");
        JsonObject uploaded = stored.get(0).getAsJsonObject();
        assertEquals(face.getObjectId(), uploaded.get("objectId").getAsString());
        assertEquals("face1.jpg", uploaded.get("name").getAsString());
        assertEquals("e7", uploaded.get("examId").getAsString());
        // the same content again is stored by its CRC, under its own name
        assertEquals(same.getObjectId(), stored.get(1).getAsJsonObject().get("objectId").getAsString());
        assertEquals(uploaded.get("crc"), stored.get(1).getAsJsonObject().get("crc"));
        // After a successful upload the local files are gone, so the dispatcher deletes what it
        // has sent.
        assertFalse(new File(face.getLocalPath()).exists());
        assertFalse(new File(same.getLocalPath()).exists());

        // the queued tasks run once each, the first queued first; the failed one is not reported
        assertEquals(Collections.singletonList(screen), reports.get(1).getData());
        assertEquals("screen.jpg", stored.get(2).getAsJsonObject().get("name").getAsString());
        // The failure yields no report, so it is awaited through the item's own status; afterwards
        // the queue must be empty and the report count still two.
        TestApp.waitFor(() -> gone.getUploadStatus() == 2);
        assertEquals(0, dispatcher.pendingQueue.size());
        assertEquals(2, reports.size());
    }
}
