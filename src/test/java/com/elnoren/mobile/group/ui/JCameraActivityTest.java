/*
 * Tests the camera screen, whose results come back through activity results. A shutter click saves
 * a photo that is returned as a JCameraResult, and a long click takes an OCR shot that starts
 * OcrResultActivity and passes its text on. Without camera permission no camera view is built.
 * open grants the permission before building the activity, so the activity sees it while it is
 * created. One test draws a line of text with AWT and has JCameraView read it as the picture
 * through a system property. It then runs the OCR screen against the stub server with native
 * graphics.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.elnoren.camera.JCameraView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.group.bean.JCameraResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JCameraActivityTest {

    private JCameraActivity open(boolean granted) {
        if (granted) {
            // The grant must come before setup(); the no-permission test shows the activity
            // decides on cameraView while being created.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        ActivityController<JCameraActivity> controller = Robolectric.buildActivity(JCameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JCameraActivity.class));
        return controller.setup().get();
    }

    private View shutter(JCameraActivity activity) {
        JCameraView view = activity.findViewById(R.id.jcameraview);
        // The shutter is taken to be the last child of JCameraView, so this depends on the order
        // of the view's children.
        return view.getChildAt(view.getChildCount() - 1);
    }

    @Test
    public void photoIsSavedAndReturnedAsTheResult() throws Exception {
        JCameraActivity activity = open(true);
        shutter(activity).performClick();
        // Saving the photo is asynchronous; the result is read only after the activity finishes
        // itself.
        TestApp.waitFor(activity::isFinishing);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        JCameraResult result = shadow.getResultIntent().getParcelableExtra("data");
        assertEquals(JCameraActivity.MODE_PHOTO, result.getOptMode());
        Uri uri = result.getImageUris().get(0);
        File photo = new File(uri.getPath());
        // Photos are written under camera/images in the external cache directory and must not be
        // empty.
        assertTrue(photo.getPath().startsWith(activity.getExternalCacheDir() + "/camera/images/"));
        assertTrue(photo.length() > 0);
    }

    @Test
    public void ocrShotOpensTheOcrScreenAndPassesItsResultOn() throws Exception {
        JCameraActivity activity = open(true);
        shutter(activity).performLongClick();
        // The OCR screen is started for a result once the shot is saved; peek leaves the recorded
        // intent in place for the get below.
        TestApp.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult ocr = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.elnoren.mobile.group.ui.OcrResultActivity", ocr.intent.getComponent().getClassName());
        // The saved shot goes to the OCR screen as the "uri" extra and must point to a non-empty
        // file.
        assertTrue(new File(((Uri) ocr.intent.getParcelableExtra("uri")).getPath()).length() > 0);

        Intent text = new Intent().putExtra("ocrResult", "text");
        // Feeding the OCR screen's answer back makes the camera screen finish and forward the
        // "ocrResult" extra unchanged.
        shadowOf(activity).receiveResult(ocr.intent, Activity.RESULT_OK, text);
        assertTrue(activity.isFinishing());
        assertEquals("text", shadowOf(activity).getResultIntent().getStringExtra("ocrResult"));
    }

    /** The camera sees a picture of a line of text (drawn here); the OCR screen, drawn natively, shows its words. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOcrScreenReadsTheTextOfThePhotoAndHandsItBack() throws Exception {
        StubServer server = StubServer.start();
        File picture = File.createTempFile("seen", ".png");
        try {
            // A 400 by 100 white image with black 40-point sans-serif text at baseline 65, so the
            // whole line fits inside the picture.
            BufferedImage photo = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = photo.createGraphics();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, 400, 100);
            g.setColor(java.awt.Color.BLACK);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
            g.drawString("Limits 2024", 20, 65);
            ImageIO.write(photo, "png", picture);
            // JCameraView takes its picture from the file named by this property; the property is
            // cleared in finally so other tests see no picture.
            System.setProperty(JCameraView.PICTURE_PROPERTY, picture.getPath());
            TestApp.signIn("13800000001", "study123");
            JCameraActivity camera = open(true);
            shutter(camera).performLongClick();
            TestApp.waitFor(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
            Intent intent = shadowOf(camera).getNextStartedActivityForResult().intent;

            // Robolectric only records the started intent, so the OCR activity is built from it
            // here.
            OcrResultActivity ocr = Robolectric.buildActivity(OcrResultActivity.class, intent).setup().get();
            EditText text = ocr.findViewById(R.id.et_result);
            // The text field fills once recognition answers, so the test waits for the exact drawn
            // text.
            TestApp.waitFor(() -> "Limits 2024".contentEquals(text.getText()));
            ocr.findViewById(R.id.btn_done).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(ocr).getResultCode());
            JCameraResult result = shadowOf(ocr).getResultIntent().getParcelableExtra("data");
            // The OCR screen's own result also carries a JCameraResult under "data", in MODE_OCR.
            assertEquals(JCameraActivity.MODE_OCR, result.getOptMode());
        } finally {
            System.clearProperty(JCameraView.PICTURE_PROPERTY);
            picture.delete();
            server.stop();
        }
    }

    @Test
    public void withoutCameraPermissionNoCameraIsSetUp() {
        JCameraActivity activity = open(false);
        assertNull(activity.cameraView);
    }
}
