package beltabex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ImageReader;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import beltabex.JointClassesUtils.Global;
import beltabex.JointClassesUtils.SnapshotManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Phone.PixelImageReader.class)
public class PhotoTest {

    static void tap(View view, long holdMillis) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Phone.idle(holdMillis);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Shutter tap, then the virtual display's first frame: a solid red screen. */
    static Bitmap shoot(Activity screen) {
        tap(Global.button, 50);
        Phone.idle(100);
        ImageReader reader = ReflectionHelpers.getField(SnapshotManager.INSTANCE, "imageReader");
        Bitmap pixels = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        pixels.eraseColor(Color.RED);
        Phone.frame(reader, pixels);
        Phone.idle(2000);
        return pixels;
    }

    @Test
    public void tapCapturesTheScreenIntoTheReviewPanel() {
        Activity screen = PhoneRun.start("Google", "Pixel 7", 35);
        shoot(screen);
        File dir = new File(Environment.getExternalStorageDirectory(), "DualCamm");
        assertTrue(new File(dir, "myscreen.jpg").length() > 0);
        assertTrue(new File(dir, "myscreenleft.jpg").length() > 0);
        assertTrue(new File(dir, "myscreenright.jpg").length() > 0);
        assertEquals(View.VISIBLE, Global.relativephoto.getVisibility());
    }
}
