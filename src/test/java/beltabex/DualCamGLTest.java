/*
 * Robolectric tests that start DualCamGL as a Pixel 7 at SDK 35 and check the cameras it opens and
 * their parameters, their release on pause, the end of the camera thread on destroy, a shutter
 * touch the system cancels, the torch around a flash shot and the landscape resize of the two
 * previews. Global's static fields are shared with the app, so reset() clears them before each
 * test.
 */
package beltabex;

import android.app.Activity;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import beltabex.JointClassesUtils.Global;
import beltabex.otherdevices.DualCamGL;
import beltabex.samsung.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Phone.PixelImageReader.class)
public class DualCamGLTest {

    /**
     * These are static and outlive an activity, so a test could otherwise see a camera or flash
     * mode left by an earlier one.
     */
    @Before
    public void reset() {
        Global.camera = null;
        Global.camera1 = null;
        DualCamGL.mFlashMode = DualCamGL.FLASH_OFF;
    }

    /**
     * Reads the shadow's private id field; the assertions expect 0 for the back camera and 1 for
     * the front one.
     */
    private static int id(Camera camera) {
        return ReflectionHelpers.<Integer>getField(shadowOf(camera), "id");
    }

    private static String flash() {
        return Global.camera.getParameters().getFlashMode();
    }

    /**
     * Sends the event straight to the shutter button at (10, 10), with its down and event times
     * both set to now.
     */
    private static void touch(int action) {
        long t = SystemClock.uptimeMillis();
        Global.button.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    /**
     * The resource the toggle's drawable came from, which can be compared with R.drawable ids.
     */
    private static int icon() {
        return shadowOf(Global.mToggleFlash.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensBackAndFrontCamerasAndPreviewsBoth() {
        Activity screen = PhoneRun.start("Google", "Pixel 7", 35);
        assertTrue(screen instanceof DualCamGL);
        assertNotNull(Global.camera);
        assertNotNull(Global.camera1);
        assertEquals(0, id(Global.camera));
        assertEquals(1, id(Global.camera1));
        assertTrue(shadowOf(Global.camera).isPreviewing());
        assertTrue(shadowOf(Global.camera1).isPreviewing());
        // Each picture is turned by its own camera's mounting: the back one's 90, the front one's 270.
        assertEquals("90", Global.camera.getParameters().get("rotation"));
        assertEquals("270", Global.camera1.getParameters().get("rotation"));
        // The camera lists no night scene and no 7-30 fps range, so neither is asked of it.
        assertNull(Global.camera.getParameters().get("scene-mode"));
        // The range is in thousandths of a frame per second, so 7000 is a 7 fps lower bound.
        int[] fps = new int[2];
        Global.camera.getParameters().getPreviewFpsRange(fps);
        assertNotEquals(7000, fps[0]);
    }

    @Test
    public void closingTheScreenEndsTheCameraThreads() throws InterruptedException {
        Activity screen = PhoneRun.start("Google", "Pixel 7", 35);
        Thread back = ReflectionHelpers.getField(screen.findViewById(R.id.camera_view), "mThread");
        assertTrue(back.isAlive());
        PhoneRun.controller.pause().stop().destroy();
        // The timeout keeps a thread that never ends from hanging the test; the assertion below
        // then fails.
        back.join(2000);
        assertFalse(back.isAlive());
    }

    @Test
    public void aShutterTouchTheSystemCancelsNeitherRecordsNorLeavesTheControlsHidden() {
        Activity screen = PhoneRun.start("Google", "Pixel 7", 35);
        // Drains what the start launched, so the final check only sees what the touch started.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
        }
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(View.INVISIBLE, Global.mToggleFlash.getVisibility());
        touch(MotionEvent.ACTION_CANCEL);
        // One second passes the 600 ms point where a held press would start recording, and it
        // passes the delayed return of the controls.
        Phone.idle(1000);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(View.VISIBLE, Global.button.getVisibility());
        assertEquals(View.VISIBLE, Global.mToggleFlash.getVisibility());
    }

    @Test
    public void pausingTheScreenReleasesBothCameras() {
        Activity screen = PhoneRun.start("Google", "Pixel 7", 35);
        Camera back = Global.camera, front = Global.camera1;
        // callActivityOnPause runs only onPause, so both releases must come from the pause path.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        assertTrue(shadowOf(back).isReleased());
        assertTrue(shadowOf(front).isReleased());
    }

    @Test
    public void flashButtonCyclesAndTheTorchLightsOnlyAroundAFlashShot() {
        PhoneRun.start("Google", "Pixel 7", 35);
        Phone.torch(Global.camera);
        assertEquals(R.drawable.flashofff, icon());

        // With the flash off, a tap leaves the torch unlit both at release and after its delayed
        // steps.
        touch(MotionEvent.ACTION_DOWN);
        assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, flash());
        touch(MotionEvent.ACTION_UP);
        Phone.idle(2000);
        assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, flash());

        // One click turns the flash on; the view's tag holds the same drawable id as its icon.
        Global.mToggleFlash.performClick();
        assertEquals(R.drawable.flashonn, icon());
        assertEquals(R.drawable.flashonn, (int) (Integer) Global.mToggleFlash.getTag());

        touch(MotionEvent.ACTION_DOWN);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash());
        Phone.idle(50);
        touch(MotionEvent.ACTION_UP);
        // The light goes off 1000 ms after release: still lit at 900 ms, off by 1100 ms.
        Phone.idle(900);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash());
        Phone.idle(200);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash());
        // Lets the shot's remaining delayed steps finish before the next click.
        Phone.idle(2000);

        Global.mToggleFlash.performClick();
        assertEquals(R.drawable.flashofff, icon());
        assertEquals(R.drawable.flashofff, (int) (Integer) Global.mToggleFlash.getTag());
    }

    @Test
    public void landscapeButtonShrinksTheFrontPreviewAndRestoresIt() {
        Activity screen = PhoneRun.start("Google", "Pixel 7", 35);
        View back = screen.findViewById(R.id.camera_back), front = screen.findViewById(R.id.camera_front);
        int w = screen.getWindow().getDecorView().getWidth(), h = screen.getWindow().getDecorView().getHeight();
        // Before the click each preview takes half the window width.
        assertEquals(w / 2, front.getWidth());
        assertEquals(w / 2, back.getWidth());

        Global.landscapeBtn.performClick();
        Phone.idle(200);
        assertTrue(Global.hasBeenClicked);
        // The back preview now fills the window, and the front one is at most a third of it each
        // way but not empty.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, back.getLayoutParams().width);
        assertEquals(w, back.getWidth());
        assertEquals(h, back.getHeight());
        assertTrue(front.getWidth() > 0 && front.getWidth() <= w / 3);
        assertTrue(front.getHeight() > 0 && front.getHeight() <= h / 3);

        // A second click clears hasBeenClicked and restores the half-and-half split.
        Global.landscapeBtn.performClick();
        Phone.idle(200);
        assertFalse(Global.hasBeenClicked);
        assertEquals(w / 2, front.getWidth());
        assertEquals(w / 2, back.getWidth());
    }
}
