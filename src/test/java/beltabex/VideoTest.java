/*
 * Tests screen recording from the shutter and the video preview fragment that follows.
 * startRecording holds the shutter past 600 ms, answers the capture-consent request with
 * RESULT_OK, checks that RecordService is running, and writes a small MP4 with a two-line text
 * track to DualCamm/VID_.mp4, so the save, share, rotate and seek steps have a clip they can
 * parse. recordClip releases the shutter and returns the VideoPreviewDual fragment that opens. The
 * tests then exercise save, cancel, back, seek, rotate-and-share, and stopping on screen-off or a
 * notification, each on a freshly started activity for the device profile given to PhoneRun.start.
 */
package beltabex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl;
import com.googlecode.mp4parser.util.Matrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import beltabex.JointClassesUtils.CustomDialogClass;
import beltabex.JointClassesUtils.Global;
import beltabex.JointClassesUtils.NotificationListener;
import beltabex.JointClassesUtils.RecordService;
import beltabex.JointClassesUtils.VideoPreviewDual;
import beltabex.otherdevices.DualCamGL;
import beltabex.samsung.R;
import beltabex.samsung.SamsungDual;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * No camera shadow is configured, only the image reader used by the screen capture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Phone.PixelImageReader.class)
public class VideoTest {

    static File dualCamm() {
        return new File(Environment.getExternalStorageDirectory(), "DualCamm");
    }

    /**
     * The fixed path the recorder writes to and the preview plays from.
     */
    static File clip() {
        return new File(dualCamm(), "VID_.mp4");
    }

    /**
     * The activity's private recordService field.
     */
    static RecordService service(Activity screen) {
        return ReflectionHelpers.getField(screen, "recordService");
    }

    /**
     * Local coordinates on the shutter, with down and event time equal.
     */
    static void touch(int action) {
        long t = SystemClock.uptimeMillis();
        Global.button.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    /** Shutter down past 600 ms, consent to the capture; the recorder's clip is a small valid MP4. */
    static ShadowMediaRecorder startRecording(Activity screen) throws Exception {
        touch(MotionEvent.ACTION_DOWN);
        Thread.sleep(700); // the shutter times the hold on the wall clock
        // Idles the looper for the same 700 ms so that the work posted during the hold runs.
        Phone.idle(700);
        // A long hold must ask for capture consent; the result is fed back with
        // Phone.captureConsent data.
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(ask);
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, Phone.captureConsent());
        assertTrue(service(screen).isRunning());
        // Subtitle lines cover 0 to 1 s and 1 to 2 s, giving a valid 2 s clip for the preview.
        TextTrackImpl subs = new TextTrackImpl();
        subs.getSubs().add(new TextTrackImpl.Line(0, 1000, "one"));
        subs.getSubs().add(new TextTrackImpl.Line(1000, 2000, "two"));
        Movie movie = new Movie();
        movie.addTrack(subs);
        try (FileOutputStream out = new FileOutputStream(clip())) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(service(screen), "mediaRecorder"));
    }

    /**
     * Null when no preview is in the fragment container, which the save, cancel and back checks
     * rely on.
     */
    static VideoPreviewDual preview(Activity screen) {
        return (VideoPreviewDual) screen.getFragmentManager().findFragmentById(R.id.fragment_camera);
    }

    /** A recording on DualCamGL, released: the preview it opens. */
    static VideoPreviewDual recordClip(Activity screen) throws Exception {
        startRecording(screen);
        touch(MotionEvent.ACTION_UP);
        // 1500 ms of idling lets the recording stop and the preview open.
        Phone.idle(1500);
        return preview(screen);
    }

    static void click(VideoPreviewDual preview, int id) {
        preview.getView().findViewById(id).performClick();
        Phone.idle(100);
    }

    /**
     * The chooser wraps a send intent whose EXTRA_STREAM is the Uri being shared.
     */
    static Uri shared(Activity screen) {
        Intent chooser = Phone.leave(shadowOf(screen).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /**
     * File.list returns null when the path does not exist or is not a directory, and that counts
     * as empty too.
     */
    static boolean empty(File dir) {
        String[] names = dir.list();
        return names == null || names.length == 0;
    }

    @Before
    public void reset() {
        Global.isClicked = false;
        Global.isfragment = false;
        // Tests start either DualCamGL or SamsungDual, so both static flash modes are reset.
        DualCamGL.mFlashMode = DualCamGL.FLASH_OFF;
        SamsungDual.mFlashMode = SamsungDual.FLASH_OFF;
    }

    @Test
    public void holdingTheShutterRecordsTheScreenThenPreviewsTheClip() throws Exception {
        Activity screen = PhoneRun.start("Google", "Pixel 7", 35);
        ShadowMediaRecorder recorder = startRecording(screen);
        // 720x1280 is the 360x640 dp screen at xhdpi's 2x density, so the recording is sized to
        // the screen in pixels.
        assertEquals(720, recorder.getVideoWidth());
        assertEquals(1280, recorder.getVideoHeight());
        assertEquals(clip().getAbsolutePath(), recorder.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());

        // On release, the service stops, the recorder leaves its recording state, and the
        // preview's VideoView points at the clip and starts playing.
        touch(MotionEvent.ACTION_UP);
        Phone.idle(1500);
        assertFalse(service(screen).isRunning());
        assertTrue(recorder.getState() != ShadowMediaRecorder.STATE_RECORDING);
        VideoView video = preview(screen).getView().findViewById(R.id.video);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(clip().getAbsolutePath(), shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    @Test
    public void saveCancelAndConfirmedBackEmptyDualCamm() throws Exception {
        Activity screen = PhoneRun.start("Google", "Pixel 7", 35);
        VideoPreviewDual preview = recordClip(screen);
        // The clip's bytes are kept to check that a failed save leaves them unchanged and a good
        // save copies them exactly.
        byte[] bytes = Files.readAllBytes(clip().toPath());
        // A file where the DualCamera folder should be: the copy fails, and the clip and preview stay.
        File dualCamera = new File(Environment.getExternalStorageDirectory(), "DualCamera");
        assertTrue(dualCamera.createNewFile());
        // The first save fails against the blocking file and the same preview stays. Once that
        // file is gone, the save makes exactly one copy, named VID_ plus eight digits, an
        // underscore and six digits, and empties DualCamm.
        click(preview, R.id.save_photo);
        assertArrayEquals(bytes, Files.readAllBytes(clip().toPath()));
        assertSame(preview, preview(screen));
        assertTrue(dualCamera.delete());
        click(preview, R.id.save_photo);
        File[] saved = dualCamera.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertArrayEquals(bytes, Files.readAllBytes(saved[0].toPath()));
        assertTrue(empty(dualCamm()));
        assertNull(preview(screen));

        preview = recordClip(screen);
        File older = new File(dualCamm(), "older");
        // Cancel must empty DualCamm even with a nested directory holding its own VID_.mp4.
        assertTrue(older.mkdir() && new File(older, "VID_.mp4").createNewFile());
        click(preview, R.id.cancel);
        assertTrue(empty(dualCamm()));
        assertNull(preview(screen));

        preview = recordClip(screen);
        // Back alone keeps the clip; only the dialog's yes button deletes it and closes the
        // preview.
        preview.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(clip().exists());
        ((CustomDialogClass) ShadowDialog.getLatestDialog()).yes.performClick();
        Phone.idle(100);
        assertTrue(empty(dualCamm()));
        assertNull(preview(screen));
    }

    @Test
    public void oneScrollToTheRightJumpsTenSecondsAndPlaybackResumesThere() throws Exception {
        Activity screen = PhoneRun.start("Google", "Pixel 7", 35);
        VideoView video = recordClip(screen).getView().findViewById(R.id.video);
        // Starting from 2000 ms, the touch begins 200 px left of centre and moves 100 px right
        // every 50 ms, lifting at +400 px. The result is 12000 ms, one jump of 10 s for the whole
        // scroll, and playback resumes.
        video.seekTo(2000);
        Rect place = Phone.place(video);
        float x = place.exactCenterX() - 200, y = place.exactCenterY();
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            Phone.idle(50);
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x + 100 * i, y, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x + 400, y, 0));
        assertEquals(12000, video.getCurrentPosition());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void shareCarriesTheRotatedCopyOnlyAfterRotate() throws Exception {
        Activity screen = PhoneRun.start("Google", "Pixel 7", 35);
        // Held on its side before recording, so the rotate button switches the screen to
        // landscape.
        Phone.hold(9.8f, 0f);
        VideoPreviewDual preview = recordClip(screen);
        click(preview, R.id.rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        click(preview, R.id.share);
        File rotated = new File(dualCamm(), "VID_Rotated.mp4");
        // After rotating, share sends VID_Rotated.mp4 with the single text track and a 270-degree
        // matrix. A fresh clip shared without rotating sends VID_.mp4 itself.
        assertEquals(Uri.fromFile(rotated), shared(screen));
        assertEquals(1, MovieCreator.build(rotated.getPath()).getTracks().size());
        // Held on its left side: a quarter turn back, as the left photo capture turns.
        assertEquals(Matrix.ROTATE_270, MovieCreator.build(rotated.getPath()).getMatrix());
        click(preview, R.id.cancel);

        click(recordClip(screen), R.id.share);
        assertEquals(Uri.fromFile(clip()), shared(screen));
    }

    @Test
    public void screenOffOrANotificationStopsARecordingOnSamsungDual() throws Exception {
        Activity screen = PhoneRun.start("samsung", "SM-G950F", 27);
        // Waits at most 40 rounds of 25 ms sleep plus 25 ms idle for the screen to report ready,
        // without failing if it never does.
        for (int i = 0; i < 40 && !(boolean) ReflectionHelpers.getField(screen, "ready"); i++) {
            Thread.sleep(25);
            Phone.idle(25);
        }
        ShadowMediaRecorder recorder = startRecording(screen);
        // A screen-off broadcast must stop the service and recorder and still open the preview.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Phone.idle(100);
        assertFalse(service(screen).isRunning());
        assertTrue(recorder.getState() != ShadowMediaRecorder.STATE_RECORDING);
        assertNotNull(preview(screen));
        click(preview(screen), R.id.cancel);
        // 4000 ms of idling after cancel lets the screen settle before the second recording
        // starts.
        Phone.idle(4000);

        recorder = startRecording(screen);
        // A notification posted to the listener, here with a null notification, stops the
        // recording in the same way.
        Robolectric.setupService(NotificationListener.class).onNotificationPosted(null);
        Phone.idle(100);
        assertFalse(service(screen).isRunning());
        assertTrue(recorder.getState() != ShadowMediaRecorder.STATE_RECORDING);
        assertNotNull(preview(screen));
    }
}
