/*
 * Runs CameraActivity under Robolectric with a back camera registered in the system CameraManager,
 * and drives it through its buttons, touch events and dialogs. Each test starts from setUp, which
 * brings up Host, empties the captured-media store and registers the camera; most then open the
 * camera with openCamera and change mode where needed. Outcomes are read from the activity's
 * finishing state and result code, the captured PostMediaData and the file it points to, and the
 * latest dialog Robolectric recorded. The last test instead starts from MainActivity with quick
 * record mode on and checks that the camera is the next screen.
 */
package jp.or.evnedor.scoopbox.CameraView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import jp.or.evnedor.scoopbox.MainActivity;
import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.models.PostMediaData;
import jp.or.evnedor.scoopbox.services.CapturedPostMediaDataManager;
import jp.or.evnedor.scoopbox.services.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
        // Cleared so media captured in an earlier test can't satisfy or break the null and
        // non-null checks below.
        CapturedPostMediaDataManager.shared().clearPostMediaData();
        addBackCamera();
    }

    /** The host's part: a back camera with flash, zoom and AF regions in the system's CameraManager. */
    static void addBackCamera() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadows.shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // Each characteristic serves one test: flash for the flash cycle, a digital zoom limit of
        // 4.0 so a pinch can rise above 1.0, and one AF region for tap focus.
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4.0f);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Registered as camera "0" in the same CameraManager that the application's
        // getSystemService returns.
        Shadows.shadowOf(manager).addCamera("0", characteristics);
    }

    private static CameraActivity openCamera() {
        // Window focus is delivered explicitly before the wait. The checks then require the
        // barrier covering the UI to stop being VISIBLE and the splash to end up INVISIBLE, not
        // GONE.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().windowFocusChanged(true).get();
        Host.runFor(3500);
        assertTrue(Host.idleUntil(() -> camera.findViewById(R.id.camera_view_ui_barrier).getVisibility() != View.VISIBLE));
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.camera_view_splash).getVisibility());
        return camera;
    }

    /** The camera opens in video mode; the mode button switches to photo. */
    private static void switchToPhoto(CameraActivity camera) {
        camera.findViewById(R.id.camera_view_mode_button).performClick();
        // Waits on two conditions, the shutter showing and the barrier no longer VISIBLE; a false
        // result fails here rather than at a later click.
        assertTrue(Host.runUntil(() -> camera.findViewById(R.id.camera_view_shutter_button).getVisibility() == View.VISIBLE
                && camera.findViewById(R.id.camera_view_ui_barrier).getVisibility() != View.VISIBLE));
        Host.runFor(300);
    }

    private static AlertDialog postQuestion() {
        // The wait's result isn't asserted; if no dialog showed, the cast or the message check
        // below fails instead.
        Host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The same question follows a photo and a video, so every capture test goes through this
        // check.
        assertEquals("端末に映像を保存しました。\nこのまま投稿しますか？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private static void answer(AlertDialog dialog, int button) {
        // Clicks the dialog's real button so its own listener runs, then calls Host.runFor(100)
        // before the caller checks the outcome.
        dialog.getButton(button).performClick();
        Host.runFor(100);
    }

    @Test
    public void shutterSavesAPhotoAndYesHandsItToThePost() throws Exception {
        CameraActivity camera = openCamera();
        switchToPhoto(camera);
        camera.findViewById(R.id.camera_view_shutter_button).performClick();
        // Declining keeps the camera open and stores nothing, as the next two checks show.
        answer(postQuestion(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(camera.isFinishing());
        assertNull(CapturedPostMediaDataManager.shared().getPostMediaData());

        // Clears Robolectric's record of the answered dialog, so getLatestDialog can only return
        // the question raised by the second shot.
        ShadowDialog.reset();
        camera.findViewById(R.id.camera_view_shutter_button).performClick();
        answer(postQuestion(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(camera).getResultCode());
        PostMediaData photo = CapturedPostMediaDataManager.shared().getPostMediaData();
        // Media type 1 marks the photo here, as 2 marks the video in the recording test.
        assertEquals(1, photo.mediaType);
        File file = new File(photo.uri.getPath());
        assertTrue(file.getName(), file.getName().matches("SCOOPBOX_.*\\.jpg"));
        // The saved JPEG is decoded with javax.imageio on the JVM, and its width must be 1920 px.
        assertEquals(1920, javax.imageio.ImageIO.read(file).getWidth());
    }

    @Test
    public void videoModeRecordsWithTheTimerAndAsksToPost() {
        CameraActivity camera = openCamera();
        // The camera starts in video mode, so going to photo and back exercises the switch both
        // ways before recording.
        switchToPhoto(camera);
        camera.findViewById(R.id.camera_view_mode_button).performClick();
        assertTrue(Host.runUntil(() -> camera.findViewById(R.id.camera_view_start_record_button).getVisibility() == View.VISIBLE
                && camera.findViewById(R.id.camera_view_ui_barrier).getVisibility() != View.VISIBLE));
        Host.runFor(300);
        camera.findViewById(R.id.camera_view_start_record_button).performClick();
        Host.runFor(2500);
        TextView timer = camera.findViewById(R.id.camera_view_timer_label);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_view_timer_base).getVisibility());
        // The timer counts wall-clock seconds, and a stop in the first two is ignored.
        assertTrue(Host.idleUntil(() -> timer.getText().toString().equals("00:00:01")));
        assertTrue(Host.idleUntil(() -> timer.getText().toString().equals("00:00:02")));
        // Pressed only after the label reads two seconds, so the stop counts.
        camera.findViewById(R.id.camera_view_stop_record_button).performClick();
        answer(postQuestion(), AlertDialog.BUTTON_POSITIVE);
        PostMediaData video = CapturedPostMediaDataManager.shared().getPostMediaData();
        assertEquals(2, video.mediaType);
        File file = new File(video.uri.getPath());
        assertTrue(file.getName().matches("SCOOPBOX_.*\\.mp4"));
        // A non-empty file shows the recording was written, not just named.
        assertTrue(file.length() > 0);
    }

    @Test
    public void flashCyclesZoomPinchesAndTapFocuses() {
        CameraActivity camera = openCamera();
        switchToPhoto(camera);
        ImageButton flash = camera.findViewById(R.id.camera_view_flash_button);
        // getCreatedFromResId gives the drawable resource each icon came from; three different ids
        // after two clicks mean the button passed through three flash states.
        int first = Shadows.shadowOf(flash.getDrawable()).getCreatedFromResId();
        flash.performClick();
        Host.runFor(100);
        int second = Shadows.shadowOf(flash.getDrawable()).getCreatedFromResId();
        flash.performClick();
        Host.runFor(100);
        int third = Shadows.shadowOf(flash.getDrawable()).getCreatedFromResId();
        assertTrue(first != second && second != third && first != third);

        ViewGroup texture = camera.findViewById(R.id.textureView);
        // Touches are dispatched to the first child of the texture view, not to the texture view
        // itself.
        View touch = texture.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Two pointers, ids 0 and 1; the first goes down alone with a plain ACTION_DOWN.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        // Pinch spans are measured in pixels against a minimum that grows with the density.
        float d = camera.getResources().getDisplayMetrics().density;
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100 * d, 100 * d, 0));
        // The span along the diagonal grows from about 28 d to 283 d to 396 d px (20, 200 and 280
        // times the square root of 2), a widening that must read as zooming in.
        float[][] spread = {{100 * d, 100 * d, 120 * d, 120 * d}, {60 * d, 60 * d, 260 * d, 260 * d}, {20 * d, 20 * d, 300 * d, 300 * d}};
        // The first event adds pointer index 1 by shifting it into the action's index bits; every
        // later event is ACTION_MOVE.
        int action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        for (float[] s : spread) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
            MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
            a.x = s[0]; a.y = s[1]; b.x = s[2]; b.y = s[3];
            t += 50;
            touch.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, props, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        // Any ratio above 1.0 shows the pinch reached the camera's zoom.
        assertTrue(camera.cameraManager.getZoomRatio() > 1.0f);

        t += 500;
        // Unlike the pinch, the tap uses raw pixels; the 500 ms gap keeps it apart from the pinch.
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 150, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 150, 0));
        // On a tap a focus marker is added as the texture view's last child, and it is gone again
        // after 1.5 s.
        assertTrue(texture.getChildAt(texture.getChildCount() - 1) instanceof FocusView);
        Host.runFor(1500);
        assertFalse(texture.getChildAt(texture.getChildCount() - 1) instanceof FocusView);
    }

    @Test
    public void homeReturnsCanceledAndALowBatteryClosesTheCamera() {
        CameraActivity camera = openCamera();
        // Leaving through the home button finishes with RESULT_CANCELED, so the caller gets no
        // media.
        camera.findViewById(R.id.camera_view_back_to_home_button).performClick();
        Host.runFor(300);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(camera).getResultCode());

        // Sticky, so any receiver registration or query for battery changes made after this still
        // gets the low-battery flag.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_BATTERY_LOW, true));
        CameraActivity low = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Host.runFor(500);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("電池残量が少なすぎてカメラを使用できません。", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) alert).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.runFor(300);
        assertTrue(low.isFinishing());
    }

    @Test
    public void quickRecordModeStartGoesThroughThePermissionsIntoTheCamera() throws Exception {
        // Agreements, the stored quick record flag and both runtime permissions are all in place
        // before Host.launch, so MainActivity finds them when it starts.
        Host.agreeAll();
        jp.or.evnedor.scoopbox.services.SettingsManager.shared().setQuickRecordMode(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        MainActivity main = Host.launch(MainActivity.class);
        // Robolectric records the intent rather than starting the camera; its component names the
        // screen MainActivity chose.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
    }
}
