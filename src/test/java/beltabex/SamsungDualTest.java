/*
 * Drives the dual-camera activity that PhoneRun.start launches for the given manufacturer, model
 * and SDK level, using synthetic touches, clicks and key events, and reads its private fields by
 * reflection to check the layout name, flash icon, camera preview, drawer and tutorial. Before
 * each test, start() resets the static flash mode and Global flags, because static fields outlive
 * each test's activity. It then launches the screen and polls its "ready" field, so every test
 * begins with the camera set up. TextureCamera records the surface passed to setPreviewTexture so
 * assertPreviewing can check that it is the one DualCamUI exposes. fling and taps build
 * MotionEvent sequences at fixed pixel positions and then idle the looper so that posted work
 * runs.
 */
package beltabex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import beltabex.JointClassesUtils.Global;
import beltabex.samsung.R;
import beltabex.samsung.SamsungDual;
import beltabex.samsung.Utils.DualCamUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers fix a 360x640 dp screen at xhdpi, which is twice the baseline density, so
 * 720x1280 px; the pixel coordinates used by fling and taps, such as x = 650, fall inside that
 * width.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {Phone.PixelImageReader.class, SamsungDualTest.TextureCamera.class})
public class SamsungDualTest {

    /** Keeps the surface the camera previews into (Robolectric's camera drops it). */
    @Implements(Camera.class)
    public static class TextureCamera extends ShadowCamera {
        /**
         * Stays null until the activity hands the camera a surface. Each Camera instance has its
         * own shadow, so after pause and resume the new camera's shadow holds the new surface.
         */
        SurfaceTexture texture;

        @Implementation
        protected void setPreviewTexture(SurfaceTexture surface) {
            texture = surface;
        }
    }

    // The activity launched for the current test; it is replaced in every start().
    private Activity screen;
    // Looked up once after the camera is ready and used by the drawer test.
    private DrawerLayout drawer;

    @Before
    public void start() throws Exception {
        // A test that turns the flash on would otherwise leave the next launch showing the on
        // icon, and assertFlash(flashofff) would fail.
        SamsungDual.mFlashMode = SamsungDual.FLASH_OFF;
        // The chained assignment sets all four shared flags to false in one statement.
        Global.hasBeenClicked = Global.hasBeenClicked1 = Global.isClicked = Global.isfragment = false;
        screen = PhoneRun.start("samsung", "SM-G950F", 27);
        // Must run before the tests read dualCamUI or cameraFragment, because those fields are
        // only usable once the screen reports ready.
        awaitCamera();
        drawer = screen.findViewById(R.id.drawer_layout);
    }

    // Polls at most 200 rounds of a 10 ms sleep plus 10 ms of looper idling, which is about 2 s of
    // wall time plus 2 s of looper time. It gives up silently, so a screen that never gets ready
    // fails later in assertPreviewing rather than here.
    private void awaitCamera() throws InterruptedException {
        for (int i = 0; i < 200 && !ReflectionHelpers.<Boolean>getField(screen, "ready"); i++) {
            Thread.sleep(10);
            Phone.idle(10);
        }
    }

    // Reads the activity's private dualCamUI field; after onPause it is null, which the pause test
    // asserts.
    private DualCamUI ui() {
        return ReflectionHelpers.getField(screen, "dualCamUI");
    }

    // Two reflective hops: the activity's cameraFragment, then that fragment's camera field.
    private Camera camera() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "cameraFragment"), "camera");
    }

    // The checks cover a ready screen, a live DualCamUI in the "Flex" layout, back camera id 0, an
    // active preview, and the same SurfaceTexture object on both the UI side and the camera side.
    private void assertPreviewing() {
        assertTrue(ReflectionHelpers.<Boolean>getField(screen, "ready"));
        assertTrue(ui().get());
        assertEquals("Flex", ui().getLayout());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertSame(ui().getSurfaceTexture(), ((TextureCamera) Shadow.extract(camera())).texture);
    }

    // t is the shared down time and t + dt is the event time; metaState is 0. Dispatching through
    // the activity sends the event through the whole view hierarchy, as a real finger would.
    private void touch(long t, long dt, int action, float x, float y) {
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, x, y, 0));
    }

    // Starts at (300, 600) px and moves halfway at 20 ms, fully at 40 ms, then lifts at 50 ms. For
    // example, fling(0, -400) ends at (300, 200), a 400 px upward swipe in 50 ms.
    private void fling(float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        touch(t, 0, MotionEvent.ACTION_DOWN, 300, 600);
        touch(t, 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 600 + dy / 2);
        touch(t, 40, MotionEvent.ACTION_MOVE, 300 + dx, 600 + dy);
        touch(t, 50, MotionEvent.ACTION_UP, 300 + dx, 600 + dy);
        Phone.idle(200);
    }

    // Each tap is at (650, 600), near the right edge, with down times 100 ms apart and each up 50
    // ms after its down. taps(2) therefore gives downs at t and t + 100, which is how the tests
    // produce a double tap.
    private void taps(int count) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < count; i++) {
            touch(t + 100 * i, 0, MotionEvent.ACTION_DOWN, 650, 600);
            touch(t + 100 * i, 50, MotionEvent.ACTION_UP, 650, 600);
        }
        Phone.idle(400);
    }

    // Checks both the tag and the resource the drawable was built from, so the button's stored
    // state and its visible icon must agree.
    private void assertFlash(int icon) {
        assertEquals(icon, (int) Global.mToggleFlash.getTag());
        assertEquals(icon, shadowOf(Global.mToggleFlash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void startsTheDualUiInFlexWithTheBackCameraPreviewingIntoIt() {
        assertPreviewing();
    }

    // Two upward swipes toggle Flex to Splt and back. The landscape button toggles Flex and Mini,
    // and in Mini a vertical swipe only shows or hides frameImage. After a flash click, the
    // landscape button goes to Min3 instead of Mini.
    @Test
    public void swipesAndTheLandscapeButtonSwitchLayouts() {
        fling(0, -400);
        assertEquals("Splt", ui().getLayout());
        fling(0, -400);
        assertEquals("Flex", ui().getLayout());

        Global.landscapeBtn.performClick();
        assertEquals("Mini", ui().getLayout());
        fling(0, -400);
        assertEquals(View.VISIBLE, Global.frameImage.getVisibility());
        fling(0, 400);
        assertEquals(View.GONE, Global.frameImage.getVisibility());
        assertEquals("Mini", ui().getLayout());
        Global.landscapeBtn.performClick();
        assertEquals("Flex", ui().getLayout());

        Global.mToggleFlash.performClick();
        assertEquals("Flex", ui().getLayout());
        Global.landscapeBtn.performClick();
        assertEquals("Min3", ui().getLayout());
        // After this Phone.hold call, the flash click moves Min3 back to Mini and resets the icon
        // to off.
        Phone.hold(9.8f, 0);
        Global.mToggleFlash.performClick();
        assertEquals("Mini", ui().getLayout());
        assertFlash(R.drawable.flashofff);
    }

    // Calls Activity.onTouchEvent directly, which bypasses view dispatch, along the same 400 px
    // upward path that fling(0, -400) uses; the expected result is the same Splt layout.
    @Test
    public void aTouchNoViewTakesReachesTheSameGestures() {
        long t = SystemClock.uptimeMillis();
        screen.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 600, 0));
        screen.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 400, 0));
        screen.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 300, 200, 0));
        screen.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 200, 0));
        Phone.idle(200);
        assertEquals("Splt", ui().getLayout());
    }

    @Test
    public void aShutterTouchTheSystemCancelsNeitherRecordsNorBlocksTheVolumeKey() {
        // Drains earlier start-for-result requests so that the assertNull below sees only what the
        // cancelled touch started.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
        }
        long t = SystemClock.uptimeMillis();
        // The coordinates are local to the button because the events go to the view itself. A
        // CANCEL 50 ms after DOWN must leave no capture-consent request even after 1000 ms,
        // whereas VideoTest shows that a long hold does ask for consent.
        Global.button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Global.button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        Phone.idle(1000);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(View.VISIBLE, Global.button.getVisibility());
        // Returning true means the activity consumed the volume key; after the next frame the
        // photo review panel is visible, so the key still works as a shutter.
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        PhotoTest.frame();
        assertEquals(View.VISIBLE, Global.relativephoto.getVisibility());
    }

    @Test
    public void flashButtonAndDoubleTapCycleTheFlashAndAShotLightsTheTorchForASecond() {
        // Phone.torch is called on the camera before the flash checks. The flash button and a
        // double tap each move the icon between off and on.
        Phone.torch(camera());
        assertFlash(R.drawable.flashofff);
        Global.mToggleFlash.performClick();
        assertFlash(R.drawable.flashonn);
        Global.mToggleFlash.performClick();
        assertFlash(R.drawable.flashofff);
        taps(2);
        assertFlash(R.drawable.flashonn);
        Global.landscapeBtn.performClick();
        assertEquals("Min3", ui().getLayout());
        // With the flash on, switching to Min3 and back must not set torch mode; only a shot does.
        assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        Global.landscapeBtn.performClick();
        assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());

        // A shutter tap sets torch mode, which is still set after 900 ms and off after 1000 ms in
        // total: a one-second window.
        PhotoTest.tap(Global.button, 50);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        Phone.idle(900);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        Phone.idle(100);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
    }

    @Test
    public void swipeRightOpensTheDrawerATapClosesItAndItsShareSendsTheStoreLink() {
        // fling(400, 0) swipes right from (300, 600) to (700, 600), and a single tap at (650, 600)
        // then closes the open drawer.
        fling(400, 0);
        assertTrue(Phone.drawerOpen(drawer));
        taps(1);
        assertFalse(Phone.drawerOpen(drawer));

        fling(400, 0);
        assertTrue(Phone.drawerOpen(drawer));
        shadowOf(screen).clearNextStartedActivities();
        Phone.tap(screen, screen.findViewById(R.id.nav_view).findViewById(R.id.share));
        // The share item starts a chooser whose wrapped send intent must carry exactly this
        // app-store link as its text.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.sec.android.app.camera.duovisioncamera",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theReviewPanelTakesTheTouchesAboveTheShutterAndTheFlash() {
        Phone.tap(screen, Global.button);
        PhotoTest.frame();
        // PhotoTest.overShutter gives the on-screen rectangle of the review panel's share button
        // where it overlaps the shutter. Touching its centre must share DualCamm/myscreen.jpg
        // rather than fire the shutter, and the later tap on the flash must leave the icon off.
        Rect share = PhotoTest.overShutter(Global.relativephoto.findViewById(R.id.share));
        Phone.touch(screen, share.exactCenterX(), share.exactCenterY(), 50);
        assertEquals(Uri.fromFile(new File(PhotoTest.dualCamm(), "myscreen.jpg")), VideoTest.shared(screen));
        Phone.tap(screen, Global.mToggleFlash);
        assertFlash(R.drawable.flashofff);
    }

    @Test
    public void firstRunTutorialStepsThroughTwoPagesAndRestartsTheScreen() {
        // Page one shows swipeuptext. next hides it with GONE and shows swiperighttext, while
        // previous brings page one back and hides page two with INVISIBLE.
        View next = screen.findViewById(R.id.next), previous = screen.findViewById(R.id.previous);
        View first = screen.findViewById(R.id.swipeuptext), second = screen.findViewById(R.id.swiperighttext);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relativeFirsttime).getVisibility());
        assertEquals(View.VISIBLE, first.getVisibility());
        next.performClick();
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(View.GONE, first.getVisibility());
        previous.performClick();
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(View.INVISIBLE, second.getVisibility());

        // Cleared so that getNextStartedActivity below returns the restart. From page one, the
        // first next goes to page two and the second hides the tutorial, finishes the activity and
        // starts SamsungDual again.
        shadowOf(screen).clearNextStartedActivities();
        next.performClick();
        next.performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.relativeFirsttime).getVisibility());
        assertTrue(screen.isFinishing());
        assertEquals(SamsungDual.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pausingTearsTheDualUiDownAndResumingBuildsItAgain() throws Exception {
        // The first camera is kept so that, after pausing, the test can check it was released and
        // the UI field cleared.
        Camera first = camera();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        assertTrue(shadowOf(first).isReleased());
        assertNull(ui());

        // Resuming alone is not enough: PhoneRun.showPreview and awaitCamera must follow before
        // assertPreviewing can pass on the new camera and surface.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        PhoneRun.showPreview(screen);
        awaitCamera();
        assertPreviewing();
    }
}
