package beltabex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.TextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import beltabex.JointClassesUtils.CustomDialogClass;
import beltabex.samsung.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, on the phone named by -Dmanufacturer, -Dmodel and -Dsdk
 * (an unlisted phone by default), plays the phone's and the user's part until InitActivity routes,
 * then starts that screen, saves target/<screen>.png and prints which screen came up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Phone.PixelImageReader.class)
public class PhoneRun {

    @Test
    public void startsTheScreenInitActivityRoutesTo() throws Exception {
        Activity screen = start(System.getProperty("manufacturer", "Google"),
                System.getProperty("model", "Pixel 7"), Integer.getInteger("sdk", 35));
        File png = Phone.savePng(Phone.screen(screen), screen.getClass().getSimpleName());
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (" + png + ")");
        if (System.getProperty("manufacturer") == null) {
            assertEquals("beltabex.otherdevices.DualCamGL", screen.getClass().getName());
            assertTrue(png.length() > 0);
        }
    }

    /** The screen start() brought up, for its lifecycle. */
    static ActivityController<? extends Activity> controller;

    /** Launches InitActivity, allows what it asks for and starts the screen it routes to. */
    public static Activity start(String manufacturer, String model, int sdk) {
        Phone.set(manufacturer, model, sdk);
        Intent next = route(Robolectric.buildActivity(InitActivity.class).setup());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        controller = Robolectric.buildActivity(Phone.screenClass(next), next).setup();
        Activity screen = controller.get();
        showPreview(screen);
        Phone.idle(1000);
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        if (capture != null) {
            shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, Phone.captureConsent());
        }
        Phone.idle(1000);
        return screen;
    }

    /** Plays the user until InitActivity starts a screen; returns that screen's intent. */
    public static Intent route(ActivityController<InitActivity> init) {
        InitActivity activity = init.get();
        for (int step = 0; step < 10; step++) {
            Phone.idle(1000);
            if (ShadowDialog.getLatestDialog() instanceof CustomDialogClass && ShadowDialog.getLatestDialog().isShowing()) {
                ((CustomDialogClass) ShadowDialog.getLatestDialog()).yes.performClick();
            }
            boolean prompt = false;
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null) {
                    return next;
                }
                if ("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS".equals(next.getAction())) {
                    // The notification-access settings screen: the user turns access on and comes back.
                    init.pause();
                    Phone.allowNotificationAccess();
                    init.resume();
                } else {
                    prompt = true;
                }
            }
            if (prompt) {
                Phone.answerPermissions(init, 0, 0, 0, 0);
            }
        }
        throw new AssertionError("InitActivity started no screen");
    }

    /** The display gives SamsungDual's TextureView its surface; the other screens need none. */
    public static void showPreview(Activity screen) {
        TextureView texture = screen.findViewById(R.id.texture_view);
        if (texture != null && texture.getSurfaceTextureListener() != null) {
            texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        }
    }
}
