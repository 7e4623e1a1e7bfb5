/*
 * Checks photo capture end to end: each test starts the app on a given phone through
 * PhoneRun.start, presses the shutter, feeds the virtual display one frame and then checks the
 * files written, the review panel and the buttons on it. Shutter and flash control and the review
 * panel are read from Global's static fields, which the app fills as its screen comes up. Order
 * matters: the frame can only be posted after the shutter touch has set up SnapshotManager's
 * reader, and save, share, rotate and cancel only act while the review panel is showing.
 */
package beltabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ImageReader;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import beltabex.JointClassesUtils.Global;
import beltabex.JointClassesUtils.SnapshotManager;
import beltabex.otherdevices.DualCamGL;
import beltabex.samsung.R;
import beltabex.samsung.SamsungDual;
import beltabex.singlecam.SingleCamGL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Phone.PixelImageReader.class)
public class PhotoTest {
    /**
     * Captures land here first, as myscreen.jpg, myscreenleft.jpg and myscreenright.jpg; the tests
     * expect cancel and save to leave it empty.
     */
    static File dualCamm() {
        return new File(Environment.getExternalStorageDirectory(), "DualCamm");
    }

    /**
     * Flash modes and Global's flags are static and outlive a test, so without this each run would
     * inherit the flash state and landscape flag of the one before.
     */
    @Before
    public void reset() {
        DualCamGL.mFlashMode = DualCamGL.FLASH_OFF;
        SamsungDual.mFlashMode = SamsungDual.FLASH_OFF;
        SingleCamGL.mFlashMode = SingleCamGL.FLASH_OFF;
        Global.isClicked = Global.isClicked1 = Global.isLand = false;
    }

    /**
     * Sends the touch straight to the view at (10, 10) in its own coordinates, so it reaches the
     * view even when another view lies over it; unlike Phone.touch, it leaves the looper idle
     * after the lift to the caller.
     */
    static void tap(View view, long holdMillis) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Phone.idle(holdMillis);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The virtual display's first frame: the top half of the screen red, the bottom half blue. */
    static void frame() {
        // Lets queued main-looper work run first, so the reader read below is the one the shutter
        // touch set up.
        Phone.idle(100);
        ImageReader reader = ReflectionHelpers.getField(SnapshotManager.INSTANCE, "imageReader");
        Bitmap pixels = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        pixels.eraseColor(Color.BLUE);
        // Rows 0 to 639 of 1280 turn red. Turned for a left-side capture, the red half ends up on
        // the left: the landscape test reads (10, 360) as red and (1270, 360) as blue.
        for (int y = 0; y < 640; y++) {
            for (int x = 0; x < 720; x++) {
                pixels.setPixel(x, y, Color.RED);
            }
        }
        Phone.frame(reader, pixels);
        // Gives the app time on the main looper to handle the frame, write its files and show the
        // review panel before any assertion runs.
        Phone.idle(2000);
    }

    static void shoot(Activity screen) {
        tap(Global.button, 50);
        frame();
    }

    /**
     * Assumes the review image holds a BitmapDrawable; any other drawable makes the cast throw.
     */
    static Bitmap shown() {
        return ((BitmapDrawable) Global.photoImageView.getDrawable()).getBitmap();
    }

    /**
     * Fails unless exactly one file was saved and its name is IMG_, eight digits, an underscore,
     * six digits and .jpg.
     */
    static File saved() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "DualCamera").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        return files[0];
    }

    static Uri shared(Activity screen) {
        screen.findViewById(R.id.share).performClick();
        return VideoTest.shared(screen);
    }

    /** The part of the view that lies over the shutter. */
    static Rect overShutter(View view) {
        Rect place = Phone.place(view);
        // intersect narrows place to the overlap and returns false when there is none, so the
        // rectangle returned lies over both the view and the shutter.
        assertTrue(place.intersect(Phone.place(Global.button)));
        return place;
    }

    /**
     * A portrait capture is 720 wide, as wide as the frame, and leaves rotate disabled; save must
     * copy myscreen.jpg byte for byte and then hide the panel.
     */
    @Test
    public void tapCapturesTheScreenIntoTheReviewPanelAndSaves() throws Exception {
        Activity screen = PhoneRun.start("Google", "Pixel 7", 35);
        shoot(screen);
        for (String name : new String[]{"myscreen.jpg", "myscreenleft.jpg", "myscreenright.jpg"}) {
            assertTrue(name, new File(dualCamm(), name).length() > 0);
        }
        assertEquals(View.VISIBLE, Global.relativephoto.getVisibility());
        assertEquals(720, shown().getWidth());
        assertFalse(Global.rotate.isEnabled());

        byte[] capture = Files.readAllBytes(new File(dualCamm(), "myscreen.jpg").toPath());
        screen.findViewById(R.id.save_photo).performClick();
        assertArrayEquals(capture, Files.readAllBytes(saved().toPath()));
        assertEquals(View.INVISIBLE, Global.relativephoto.getVisibility());
    }

    /**
     * Touches where the panel's share button overlaps the shutter go to share. While the panel
     * shows, the flash toggle leaves the flash off; once it is cancelled, the same tap turns the
     * flash on.
     */
    @Test
    public void reviewPanelAndClipPreviewTakeTheTouchesAboveTheControls() throws Exception {
        Activity screen = PhoneRun.start("Google", "Pixel 7", 35);
        Phone.tap(screen, Global.button);
        frame();
        Rect share = overShutter(Global.relativephoto.findViewById(R.id.share));
        Phone.touch(screen, share.exactCenterX(), share.exactCenterY(), 50);
        assertEquals(Uri.fromFile(new File(dualCamm(), "myscreen.jpg")), VideoTest.shared(screen));
        Phone.tap(screen, Global.mToggleFlash);
        assertEquals(DualCamGL.FLASH_OFF, DualCamGL.mFlashMode);

        Phone.tap(screen, Global.relativephoto.findViewById(R.id.cancel));
        assertEquals(View.INVISIBLE, Global.relativephoto.getVisibility());
        Phone.tap(screen, Global.mToggleFlash);
        assertEquals(DualCamGL.FLASH_ON, DualCamGL.mFlashMode);

        share = overShutter(VideoTest.recordClip(screen).getView().findViewById(R.id.share));
        Phone.touch(screen, share.exactCenterX(), share.exactCenterY(), 50);
        assertEquals(Uri.fromFile(VideoTest.clip()), VideoTest.shared(screen));
    }

    /**
     * Gravity (9.8, 0) holds the phone on its left side. Without the landscape button the capture
     * stays 720 wide and portrait; with it, the capture is 1280 wide.
     */
    @Test
    public void heldOnItsLeftSideTheCaptureTurnsOnlyWithTheLandscapeButtonOn() {
        Activity screen = PhoneRun.start("Google", "Pixel 7", 35);
        Phone.hold(9.8f, 0f);
        shoot(screen);
        assertEquals(720, shown().getWidth());
        assertTrue(Global.isPortrait);
        assertFalse(Global.rotate.isEnabled());

        screen.findViewById(R.id.cancel).performClick();
        screen.findViewById(R.id.landscape).performClick();
        Phone.idle(2000);
        shoot(screen);
        Bitmap left = shown();
        assertEquals(1280, left.getWidth());
        assertEquals(Color.RED, left.getPixel(10, 360));
        assertEquals(Color.BLUE, left.getPixel(1270, 360));
        assertTrue(Global.isLeft);
        assertTrue(Global.rotate.isEnabled());
    }

    /**
     * Each rotate switches between the bottom and the landscape button rows and between 0 and 90
     * degrees, and share and save follow the capture that row shows.
     */
    @Test
    public void saveAndShareTakeTheLeftCaptureUntilRotatedAndCancelEmptiesDualCamm() throws Exception {
        Activity screen = PhoneRun.start("Google", "Pixel 7", 35);
        screen.findViewById(R.id.landscape).performClick();
        Phone.hold(9.8f, 0f);
        shoot(screen);
        assertEquals(Uri.fromFile(new File(dualCamm(), "myscreenleft.jpg")), shared(screen));

        screen.findViewById(R.id.rotate).performClick();
        assertEquals(View.VISIBLE, Global.linearLayoutlandscape.getVisibility());
        assertEquals(90f, Global.rotate.getRotation(), 0f);
        assertEquals(Uri.fromFile(new File(dualCamm(), "myscreen.jpg")), shared(screen));
        byte[] portrait = Files.readAllBytes(new File(dualCamm(), "myscreen.jpg").toPath());
        screen.findViewById(R.id.save_photo1).performClick();
        assertArrayEquals(portrait, Files.readAllBytes(saved().toPath()));

        screen.findViewById(R.id.rotate).performClick();
        assertEquals(View.VISIBLE, Global.linearLayoutbottom.getVisibility());
        assertEquals(0f, Global.rotate.getRotation(), 0f);
        assertEquals(Uri.fromFile(new File(dualCamm(), "myscreenleft.jpg")), shared(screen));

        screen.findViewById(R.id.cancel).performClick();
        assertEquals(0, dualCamm().listFiles().length);
        assertEquals(View.INVISIBLE, Global.relativephoto.getVisibility());
    }

    @Test
    public void aGrantTheSystemNoLongerHonoursRestartsTheScreenToAskAgain() {
        Activity screen = PhoneRun.start("Google", "Pixel 7", 35);
        MediaProjectionManager manager = (MediaProjectionManager) screen.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The stale consent's binder throws SecurityException on any transaction, so starting a
        // projection with it is refused.
        shadowOf(screen).receiveResult(manager.createScreenCaptureIntent(), Activity.RESULT_OK, Phone.staleConsent());
        // Drops the activities started so far, so the one read below is the one that follows the
        // tap.
        shadowOf(screen).clearNextStartedActivities();
        Phone.tap(screen, Global.button);
        assertTrue(screen.isFinishing());
        assertEquals(DualCamGL.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void samsungDualsVolumeKeyIsTheShutter() {
        // A volume-up press must be consumed (true) and must do the shutter's work; the frame is
        // fed only afterwards.
        Activity screen = PhoneRun.start("samsung", "SM-G950F", 27);
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        frame();
        assertEquals(View.VISIBLE, Global.relativephoto.getVisibility());
        screen.findViewById(R.id.save_photo).performClick();
        assertTrue(saved().length() > 0);
        // A folder inside DualCamm checks that cancel removes folders as well as files.
        assertTrue(new File(dualCamm(), "older").mkdir());
        screen.findViewById(R.id.cancel).performClick();
        assertEquals(0, dualCamm().listFiles().length);
    }

    @Test
    public void singleCamGLsSecondTapCapturesTheScreen() throws Exception {
        Activity screen = PhoneRun.start("HUAWEI", "P20", 35);
        // The review panel is checked only after this touch, a second of idle and the touch inside
        // shoot.
        tap(Global.button, 50);
        Phone.idle(1000);
        shoot(screen);
        assertEquals(View.VISIBLE, Global.relativephoto.getVisibility());
        // A file where the DualCamera folder should be: nothing is saved, and the review stays.
        File dualCamera = new File(Environment.getExternalStorageDirectory(), "DualCamera");
        // createNewFile returns true only when nothing existed at that path, so this proves a
        // plain file now stands where the folder would go.
        assertTrue(dualCamera.createNewFile());
        screen.findViewById(R.id.save_photo).performClick();
        Phone.idle(100);
        assertNotEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, Global.relativephoto.getVisibility());
        assertTrue(new File(dualCamm(), "myscreen.jpg").exists());
        // Removing the file lets the next save succeed; the subfolder checks that a successful
        // save also leaves DualCamm empty.
        assertTrue(dualCamera.delete() && new File(dualCamm(), "older").mkdir());
        screen.findViewById(R.id.save_photo).performClick();
        Phone.idle(100);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(saved().length() > 0);
        assertEquals(View.INVISIBLE, Global.relativephoto.getVisibility());
        assertEquals(0, dualCamm().listFiles().length);
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.SingleCameraFragment)
                instanceof beltabex.singlecam.Utils.SingleCameraFragment);
    }
}
