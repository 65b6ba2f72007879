/*
 * Tests the video compression screen. The confirm button runs a transcode and the activity
 * finishes with the output path under "videoPath". A failed transcode still finishes with
 * RESULT_OK but returns the input path. A null path only shows a toast and creates no transcoder.
 * The input file is arbitrary bytes rather than a real video, and the test expects them copied to
 * the output unchanged.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompressActivityTest {

    private CompressActivity open(String path) {
        Intent intent = new Intent().putExtra("video_path", path);
        return Robolectric.buildActivity(CompressActivity.class, intent).setup().get();
    }

    @Test
    public void compressingReportsProgressAndReturnsTheOutputFile() throws Exception {
        File input = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        // Each byte is its index cast to byte, so the values wrap: index 200 holds -56 and index
        // 256 holds 0.
        byte[] bytes = new byte[50000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(input.toPath(), bytes);
        CompressActivity activity = open(input.getPath());

        activity.findViewById(R.id.tv_compress_sure).performClick();
        // Compression is asynchronous; the result is read only after the activity finishes itself.
        TestApp.waitFor(activity::isFinishing);

        // the first progress report locked the controls
        assertFalse(activity.confirmButton.isEnabled());
        // By the end the confirm button stays disabled and the loading layout is hidden.
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File output = new File(shadowOf(activity).getResultIntent().getStringExtra("videoPath"));
        // The output lands in a directory named video_transcoding with an .mp4 name.
        assertEquals("video_transcoding", output.getParentFile().getName());
        assertTrue(output.getName().endsWith(".mp4"));
        // The output must hold exactly the input's 50000 bytes.
        assertArrayEquals(bytes, Files.readAllBytes(output.toPath()));
    }

    @Test
    public void aFailedTranscodeReturnsTheInputAndAnEmptyPathOnlyToasts() throws Exception {
        // The file is never created, so the transcode fails.
        String missing = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.mp4").getPath();
        CompressActivity activity = open(missing);
        activity.findViewById(R.id.tv_compress_sure).performClick();
        TestApp.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The failure still reports RESULT_OK, handing back the original path so the caller can
        // use the untouched input.
        assertEquals(missing, shadowOf(activity).getResultIntent().getStringExtra("videoPath"));

        CompressActivity empty = open(null);
        empty.findViewById(R.id.tv_compress_sure).performClick();
        assertEquals("路径为空...", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        // With a null path the screen stays open and no transcoder is ever made.
        assertEquals(null, empty.transcoder);
    }
}
