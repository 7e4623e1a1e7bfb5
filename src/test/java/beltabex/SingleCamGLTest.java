/*
 * Tests the single-camera activity that PhoneRun.start launches for this device profile, covering
 * taking and saving a photo, the review panel, landscape slots, flash, drawer and tutorial.
 * JpegCamera makes takePicture hand over real JPEG bytes, so decoding, EXIF reading and the
 * rewriting of the saved file work on genuine data. AsyncTasks are routed to a
 * PausedExecutorService, so background work runs only when a test calls background.runAll(); the
 * tests that inspect the rewritten photo or the second slot do this and then idle the looper. The
 * helpers find fragments by container id, reach each preview view's camera field by reflection,
 * and read RelativeLayout rules to check how slots are arranged.
 */
package beltabex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import beltabex.JointClassesUtils.Global;
import beltabex.samsung.R;
import beltabex.singlecam.SingleCamGL;
import beltabex.singlecam.Utils.EditSinglePhoto;
import beltabex.singlecam.Utils.SingleCameraFragment;
import beltabex.singlecam.Utils.SingleCameraFragment1;

import static org.junit.Assert.*;

/**
 * Uses the same 360x640 dp xhdpi screen as the other tests, with JpegCamera replacing the camera's
 * takePicture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {Phone.PixelImageReader.class, SingleCamGLTest.JpegCamera.class})
public class SingleCamGLTest {

    /**
     * A camera whose takePicture hands the jpeg callback a real 40x30 JPEG, with the EXIF
     * orientation tag set to {@code orientation} when there is one.
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static, so it is shared by every camera the activity opens. start() nulls it so that
         * only the orientation test gets an EXIF tag; it is a String because
         * ExifInterface.setAttribute takes strings.
         */
        static String orientation;
        /**
         * The Camera this shadow belongs to, passed back as the callback's camera argument.
         */
        @RealObject Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // 40 wide and 30 high; after background work the tests expect 30x40, meaning the saved
            // photo is rewritten with its sides swapped.
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            try {
                // A temporary file is used because ExifInterface edits by path. The order is
                // compress, then add EXIF, then read the bytes back, so the callback gets the
                // tagged file.
                File file = File.createTempFile("camera", ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                if (orientation != null) {
                    ExifInterface exif = new ExifInterface(file.getPath());
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                    exif.saveAttributes();
                }
                // Both callbacks run synchronously inside takePicture, so the first photo file
                // already exists when the shutter tap returns, which the first test checks right
                // away.
                if (shutter != null) shutter.onShutter();
                if (jpeg != null) jpeg.onPictureTaken(Files.readAllBytes(file.toPath()), real);
            } catch (IOException e) {
                // Turns an IOException into an AssertionError so the test fails instead of
                // silently skipping the callbacks.
                throw new AssertionError(e);
            }
        }
    }

    // JUnit makes a new instance per test, so each test gets its own queue; queued tasks run only
    // on runAll().
    PausedExecutorService background = new PausedExecutorService();
    Activity screen;

    @Before
    public void reset() {
        // The static fields below outlive each test's activity, so they are reset before the next
        // launch reads them.
        JpegCamera.orientation = null;
        Global.isClicked = Global.isClicked1 = Global.isClicked2 = Global.isLand = Global.isLandshot = false;
        Global.hasBeenClicked = Global.isfragment = false;
        SingleCamGL.mFlashMode = SingleCamGL.FLASH_OFF;
        // Must come before start so that AsyncTasks begun during launch also queue on the paused
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        screen = PhoneRun.start("HUAWEI", "P20", 35);
        // Ensures this device profile really leads to SingleCamGL; otherwise the later slot
        // lookups would test the wrong screen.
        assertEquals(SingleCamGL.class, screen.getClass());
    }

    // Returns null when the container holds no fragment, which the tests use to check that a slot
    // was emptied.
    Fragment slot(int id) {
        return screen.getFragmentManager().findFragmentById(id);
    }

    // Reads the camera field of the single_camera_view inside the fragment in that slot; an empty
    // slot would fail here with a NullPointerException.
    Camera camera(int id) {
        return ReflectionHelpers.getField(slot(id).getView().findViewById(R.id.single_camera_view), "camera");
    }

    // With inJustDecodeBounds set, only the header is read: the sizes go into outWidth and
    // outHeight and no bitmap is kept.
    static BitmapFactory.Options bounds(File file) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), o);
        return o;
    }

    // down is the gesture's down time and at is the offset of this event from it.
    static void touch(View v, int action, float x, float y, long down, long at) {
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + at, action, x, y, 0));
    }

    // A 400 px straight-down drag in view-local pixels, from (100, 100) to (100, 500) over 40 ms,
    // followed by 100 ms of idling.
    static void swipe(View v) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, 100, 100, t, 0);
        touch(v, MotionEvent.ACTION_MOVE, 100, 300, t, 20);
        touch(v, MotionEvent.ACTION_UP, 100, 500, t, 40);
        Phone.idle(100);
    }

    // Layout direction is resolved as LTR first so that start and end rules map onto left and
    // right. Each array slot then holds an anchor view id, RelativeLayout.TRUE for a boolean rule,
    // or 0 when the rule is unset.
    static int rule(int id, Activity a, int verb) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) a.findViewById(id).getLayoutParams();
        params.resolveLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        return params.getRules()[verb];
    }

    // Compares pixels with a freshly decoded copy of the resource, because the ImageView keeps
    // only a bitmap and no resource id.
    boolean shows(ImageView v, int drawable) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(screen.getResources(), drawable));
    }

    @Test
    public void twoTapsTakeThePictureThenCaptureTheScreenAndCancelBringsTheCameraBack() {
        Fragment back = slot(R.id.SingleCameraFragment);
        assertTrue(back instanceof SingleCameraFragment);
        Camera camera = camera(R.id.SingleCameraFragment);
        assertNotNull(camera);
        // The camera lists only auto focus, so that is the mode it keeps.
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());

        // Right after the tap, the saved photo still has the camera's raw 40 px width and flash
        // mode is off. Once the queued task runs and the looper idles, the file is 30x40, the edit
        // fragment shows it, the second slot holds SingleCameraFragment1, and the first slot is
        // empty.
        PhotoTest.tap(Global.button, 50);
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DualCameraSingle/IMG_.jpg");
        assertEquals(40, bounds(photo).outWidth);
        assertEquals("off", camera.getParameters().getFlashMode());
        background.runAll();
        Phone.idle(500);
        assertEquals(30, bounds(photo).outWidth);
        assertEquals(40, bounds(photo).outHeight);
        Fragment edit = slot(R.id.fragment_camera_single);
        assertTrue(edit instanceof EditSinglePhoto);
        assertNotNull(((ImageView) edit.getView()).getDrawable());
        assertTrue(slot(R.id.SingleCameraFragment1) instanceof SingleCameraFragment1);
        assertNull(slot(R.id.SingleCameraFragment));

        // Taking a screen shot writes a non-empty DualCamm/myscreen.jpg and brings up the review
        // panel.
        PhotoTest.shoot(screen);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DualCamm/myscreen.jpg").length() > 0);
        assertEquals(View.VISIBLE, Global.relativephoto.getVisibility());

        Phone.tap(screen, Global.button);
        // Cancel runs with an extra directory inside DualCamm. It must still hide the panel, put a
        // new SingleCameraFragment in the first slot and empty the other two.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DualCamm/older").mkdir());
        Global.relativephoto.findViewById(R.id.cancel).performClick();
        Phone.idle(500);
        assertEquals(View.INVISIBLE, Global.relativephoto.getVisibility());
        Fragment again = slot(R.id.SingleCameraFragment);
        assertTrue(again instanceof SingleCameraFragment);
        assertNotSame(back, again);
        assertNull(slot(R.id.SingleCameraFragment1));
        assertNull(slot(R.id.fragment_camera_single));

        // After cancel, the next shutter tap starts the flow again from the first picture.
        Phone.tap(screen, Global.button);
        assertTrue(slot(R.id.fragment_camera_single) instanceof EditSinglePhoto);
    }

    @Test
    public void landscapeSwitchesSlotsTakesItsPictureSwipesTheOldPhotoFrameAndDragsThePreview() {
        View portrait = screen.findViewById(R.id.relative1), landscape = screen.findViewById(R.id.relative2);
        // The landscape button swaps which container is visible and moves the live camera into the
        // SingleCameraFragmentt slot.
        Global.landscapeBtn.performClick();
        Phone.idle(500);
        assertEquals(View.INVISIBLE, portrait.getVisibility());
        assertEquals(View.VISIBLE, landscape.getVisibility());
        assertTrue(slot(R.id.SingleCameraFragmentt) instanceof SingleCameraFragment);
        assertNull(slot(R.id.SingleCameraFragment));

        PhotoTest.tap(Global.button, 50);
        background.runAll();
        Phone.idle(500);
        assertTrue(slot(R.id.fragment_camera_landscape) instanceof EditSinglePhoto);
        assertTrue(slot(R.id.SingleCameraFragment11) instanceof SingleCameraFragment1);
        assertNull(slot(R.id.SingleCameraFragmentt));

        // box is the small preview's frame and small is the fragment inside it. The swipes cycle
        // three arrangements: flush right with frameImage shown, then centred with frameImage
        // hidden and left = (box width - small width) / 2, then flush right again.
        View box = screen.findViewById(R.id.framesinglecamera11), small = screen.findViewById(R.id.SingleCameraFragment11);
        assertEquals(landscape.getWidth(), box.getRight());
        assertEquals(box.getWidth(), small.getRight());
        swipe(landscape);
        assertEquals(View.VISIBLE, Global.frameImage.getVisibility());
        assertEquals(RelativeLayout.TRUE, rule(R.id.SingleCameraFragment11, screen, RelativeLayout.ALIGN_PARENT_RIGHT));
        assertEquals(box.getWidth(), small.getRight());
        swipe(landscape);
        assertEquals(View.INVISIBLE, Global.frameImage.getVisibility());
        assertEquals(0, rule(R.id.SingleCameraFragment11, screen, RelativeLayout.ALIGN_PARENT_RIGHT));
        assertEquals(RelativeLayout.TRUE, rule(R.id.SingleCameraFragment11, screen, RelativeLayout.CENTER_HORIZONTAL));
        assertTrue(small.getRight() < box.getWidth());
        assertEquals((box.getWidth() - small.getWidth()) / 2, small.getLeft());
        swipe(landscape);
        assertEquals(box.getWidth(), small.getRight());

        // A drag from (20, 20) to (70, 80) inside the box must move it by (50, 60), within 0.5 px.
        float x = box.getX(), y = box.getY();
        long t = SystemClock.uptimeMillis();
        touch(box, MotionEvent.ACTION_DOWN, 20, 20, t, 0);
        touch(box, MotionEvent.ACTION_MOVE, 70, 80, t, 20);
        Phone.idle(100);
        assertEquals(x + 50, box.getX(), 0.5f);
        assertEquals(y + 60, box.getY(), 0.5f);

        // Going back to portrait restores the first slot's camera and clears both landscape slots.
        Global.landscapeBtn.performClick();
        Phone.idle(500);
        assertEquals(View.VISIBLE, portrait.getVisibility());
        assertEquals(View.INVISIBLE, landscape.getVisibility());
        assertTrue(slot(R.id.SingleCameraFragment) instanceof SingleCameraFragment);
        assertNull(slot(R.id.SingleCameraFragment11));
        assertNull(slot(R.id.fragment_camera_landscape));
    }

    // 30 wide by 40 high is the camera's 40x30 frame turned on its side, which is how the tests
    // recognise an upright picture.
    void assertUpright(int slot) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) slot(slot).getView()).getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(40, shown.getHeight());
    }

    @Test
    public void theFirstPictureShowsUprightInItsSlotBeforeAndAfterItIsTurned() {
        // Tags the JPEG with a quarter-turn orientation. The queued task runs while the shutter is
        // held, before the release, and the landscape slot must then show the picture upright.
        JpegCamera.orientation = String.valueOf(ExifInterface.ORIENTATION_ROTATE_90);
        Global.landscapeBtn.performClick();
        Phone.idle(500);
        long t = SystemClock.uptimeMillis();
        touch(Global.button, MotionEvent.ACTION_DOWN, 10, 10, t, 0);
        background.runAll();
        touch(Global.button, MotionEvent.ACTION_UP, 10, 10, t, 50);
        Phone.idle(500);
        assertUpright(R.id.fragment_camera_landscape);

        // Back in portrait, the first picture is taken without running the background queue, and
        // it must still appear upright in the single slot.
        Global.landscapeBtn.performClick();
        Phone.idle(500);
        PhotoTest.tap(Global.button, 50);
        assertUpright(R.id.fragment_camera_single);
    }

    @Test
    public void portraitSwipeAfterTheFirstTapSwapsTheTwoSlots() {
        // The first picture is taken first, because the swipe swaps the slots only once both are
        // in use.
        PhotoTest.tap(Global.button, 50);
        background.runAll();
        Phone.idle(500);
        View portrait = screen.findViewById(R.id.relative1);
        swipe(portrait);
        // Each swipe flips which container sits above secondView and which sits below it, so two
        // swipes restore the original order.
        assertEquals(R.id.secondView, rule(R.id.RelativeSingleCamera1, screen, RelativeLayout.ABOVE));
        assertEquals(R.id.secondView, rule(R.id.RelativeSingleCamera, screen, RelativeLayout.BELOW));
        swipe(portrait);
        assertEquals(R.id.secondView, rule(R.id.RelativeSingleCamera, screen, RelativeLayout.ABOVE));
        assertEquals(R.id.secondView, rule(R.id.RelativeSingleCamera1, screen, RelativeLayout.BELOW));
    }

    @Test
    public void flashButtonCyclesItsIconAndTheShutterLightsTheTorch() {
        assertTrue(shows(Global.mToggleFlash, R.drawable.flashofff));
        Global.mToggleFlash.performClick();
        assertTrue(shows(Global.mToggleFlash, R.drawable.flashonn));
        Camera camera = camera(R.id.SingleCameraFragment);
        // Phone.torch is called on the camera before the shot. With the flash on, the shot sets
        // torch mode, and turning the flash off resets both the icon and the static mode.
        Phone.torch(camera);
        PhotoTest.tap(Global.button, 50);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        Global.mToggleFlash.performClick();
        assertTrue(shows(Global.mToggleFlash, R.drawable.flashofff));
        assertEquals(SingleCamGL.FLASH_OFF, SingleCamGL.mFlashMode);
    }

    @Test
    public void theControlsComeBackWhenTheSystemCancelsTheShutterTouch() {
        long t = SystemClock.uptimeMillis();
        // The shutter hides itself as soon as it is pressed, and a system cancel must bring it
        // back within 300 ms.
        touch(Global.button, MotionEvent.ACTION_DOWN, 10, 10, t, 0);
        assertEquals(View.INVISIBLE, Global.button.getVisibility());
        touch(Global.button, MotionEvent.ACTION_CANCEL, 10, 10, t, 50);
        Phone.idle(300);
        assertEquals(View.VISIBLE, Global.button.getVisibility());
    }

    @Test
    public void drawerSharesTheStoreLinkAndTheTutorialStepsThroughItsPages() {
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        long t = SystemClock.uptimeMillis();
        // Six activity-level events at y = 600 and x = 2, 102, 202, 302, 402, 502, 20 ms apart:
        // DOWN at i = 0, UP at i = 5 and MOVE in between, a rightward swipe that starts 2 px from
        // the left edge.
        for (int i = 0; i <= 5; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 2 + 100 * i, 600, 0));
            Phone.idle(20);
        }
        assertTrue(Phone.drawerOpen(drawer));
        Phone.tap(screen, screen.findViewById(R.id.nav_view).findViewById(R.id.share));
        Intent chooser = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the app-store prefix is checked here, not the exact id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details?id="));

        View tutorial = screen.findViewById(R.id.relativeFirsttime), next = screen.findViewById(R.id.next),
                previous = screen.findViewById(R.id.previous), first = screen.findViewById(R.id.swipeuptext),
                second = screen.findViewById(R.id.swiperighttext);
        // The same two-page tutorial as on the dual screen; the second next from page one hides
        // it.
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        next.performClick();
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
        previous.performClick();
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(View.INVISIBLE, second.getVisibility());
        next.performClick();
        next.performClick();
        assertEquals(View.GONE, tutorial.getVisibility());
    }
}
