/*
 * Exercises two exam views in Robolectric on a plain Activity, moving time forward by idling the
 * main looper in fixed steps. The camera test checks the tip and snapshot visibility, the sideways
 * shift of the preview after a display rotation, and when the frozen snapshot is hidden after the
 * camera restarts. The float view test shows the view in a window, checks where it first appears,
 * and drags it past the screen edge. It then hides the view and shows it again to check that
 * FloatPositionStore brings back the last position.
 */
package com.elnoren.mobile.exam;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.mobile.exam.view.ExamCameraView;
import com.elnoren.mobile.exam.view.ExamLiveFloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.base.util.ScreenUtils;
import app.core.common.util.DisplayUtils;
import app.core.mobile.exam.live.FloatPositionStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExamViewsTest {

    @Test
    public void cameraViewShowsTipSnapshotAndShiftedPreview() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExamCameraView camera = new ExamCameraView(activity);
        activity.setContentView(camera);
        // A freshly built camera view shows the tip and hides the snapshot; the portrait call
        // below is what hides the tip.
        assertEquals(View.VISIBLE, camera.tipView.getVisibility());
        assertEquals(View.GONE, camera.snapshotView.getVisibility());

        // portrait hides the tip; at display rotation 90 a 16:9 preview moves 15 dp left
        camera.setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.GONE, camera.tipView.getVisibility());
        camera.onDisplayOrientationChanged(90);
        camera.setFacing(1);
        camera.start();
        // The expected shift is exactly minus 15 dp in pixels, compared with a tolerance of 0.01
        // px.
        assertEquals(-DisplayUtils.dp2px(activity, 15), camera.getTextureView().getTranslationX(), 0.01f);

        // the frozen frame shows until a second after the front camera has opened again
        camera.captureSnapshot();
        assertEquals(View.VISIBLE, camera.snapshotView.getVisibility());
        camera.start();
        // Nothing hides the snapshot within 900 ms of the second start; after a further 200 ms
        // (1100 ms in all) it is gone, so the hiding delay lies between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(View.VISIBLE, camera.snapshotView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, camera.snapshotView.getVisibility());
    }

    @Test
    public void liveFloatViewIsPlacedDraggedWithinTheScreenAndRemembered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExamLiveFloatView floatView = new ExamLiveFloatView(activity);
        floatView.showFloat();
        // The 100 ms idle lets the window attach and lay out, so the preview has a non-zero width
        // for the position checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(floatView.isAttachedToWindow());
        DisplayMetrics metrics = new DisplayMetrics();
        floatView.windowManager.getDefaultDisplay().getRealMetrics(metrics);
        int width = floatView.getPreviewView().getWidth();
        assertTrue(width > 0);
        // first shown at the right edge, 10 dp in, 55 dp below the status bar
        assertEquals(metrics.widthPixels - width - DisplayUtils.dp2px(activity, 10), floatView.layoutParams.x);
        assertEquals(ScreenUtils.getStatusBarHeight(activity) + DisplayUtils.dp2px(activity, 55), floatView.layoutParams.y);

        // dragged far left and down: kept on screen
        int y = floatView.layoutParams.y;
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. The move goes
        // from (500,500) to (-5000,540), a change of -5500 in x and +40 in y. x is clamped to 0
        // and y moves by the full 40.
        floatView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0));
        floatView.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, -5000, 540, 0));
        floatView.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, -5000, 540, 0));
        assertEquals(0, floatView.layoutParams.x);
        assertEquals(y + 40, floatView.layoutParams.y);

        // Hiding takes effect only after the looper idles; the view then leaves the window and its
        // content view is GONE.
        floatView.hideFloat();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(floatView.isAttachedToWindow());
        assertEquals(View.GONE, floatView.contentView.getVisibility());

        // shown again where it was left
        floatView.showFloat();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(floatView.isAttachedToWindow());
        // The store holds the clamped x of 0, and showing the view again reuses it instead of the
        // right-edge start position.
        assertEquals(0, FloatPositionStore.getX());
        assertEquals(0, floatView.layoutParams.x);
        assertEquals(y + 40, floatView.layoutParams.y);
    }
}
