/*
 * Robolectric tests of the start screen's flow: the splash zoom, the runtime permission answers,
 * the notification-access dialog and the routing of each phone, by make, model and SDK level, to
 * its camera screen. Each test sets the phone through Phone, launches InitActivity, answers its
 * permission request and reads the activities it started from the shadow; started intents queue
 * up, so the tests drain what they have checked.
 */
package beltabex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import beltabex.JointClassesUtils.CustomDialogClass;
import beltabex.samsung.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Phone.PixelImageReader.class)
public class InitActivityTest {

    /**
     * SDK_INT is a static field, so it is put back to 35 after each test, whatever level the test
     * ran at.
     */
    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 35);
    }

    /**
     * setup() creates, starts and resumes the screen; a second of idling lets its delayed work run
     * before the test answers.
     */
    private static ActivityController<InitActivity> launch(String make, String model, int sdk) {
        Phone.set(make, model, sdk);
        ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).setup();
        Phone.idle(1000);
        return init;
    }

    /** The screen InitActivity started, if any (the permission prompt is started too, without a component). */
    private static Intent routed(InitActivity activity) {
        // Takes started intents off the queue, skipping those without a component, and returns the
        // first one that names a screen.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void routesEachPhoneToItsScreen() {
        // Each row is make, model, SDK level and the expected screen: in these rows only the
        // samsung SM-G950F at 27 gets SamsungDual, while the same model at 28, another samsung
        // model and the other makes get SingleCamGL.
        Object[][] phones = {
                {"samsung", "SM-G950F", 27, "beltabex.samsung.SamsungDual"},
                {"samsung", "SM-G950F", 28, "beltabex.singlecam.SingleCamGL"},
                {"samsung", "SM-A520F", 27, "beltabex.singlecam.SingleCamGL"},
                {"HUAWEI", "P20", 35, "beltabex.singlecam.SingleCamGL"},
                {"LGE", "Pixel 2", 35, "beltabex.singlecam.SingleCamGL"},
                {"HUAWEI", "P20", 22, "beltabex.singlecam.SingleCamGL"},
        };
        for (Object[] phone : phones) {
            Phone.set((String) phone[0], (String) phone[1], (Integer) phone[2]);
            ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).setup();
            Intent next = PhoneRun.route(init);
            String name = phone[0] + " " + phone[1] + " at " + phone[2];
            assertEquals(name, phone[3], next.getComponent().getClassName());
            // Back from the camera screen leaves the app: the start screen is gone.
            assertTrue(name, init.get().isFinishing());
            // The old screen is torn down before the next row sets a different phone.
            init.pause().stop().destroy();
            // The old screen's delayed checks still run and ask again: none of it is the next phone's.
            Phone.idle(2000);
            // Drains both queues until both are empty; the single | calls both methods on every
            // pass.
            while (shadowOf(init.get()).getNextStartedActivity() != null
                    | shadowOf(init.get()).getNextStartedActivityForResult() != null) {
            }
        }
    }

    @Test
    public void aRefusedPermissionRoutesNowhere() {
        ActivityController<InitActivity> init = launch("Google", "Pixel 7", 35);
        Animation zoom = init.get().findViewById(R.id.imageView).getAnimation();
        assertTrue(zoom instanceof ScaleAnimation);
        assertTrue(zoom.hasStarted());

        // Four grant results, with only the last one denied.
        int[] noMicrophone = {0, 0, 0, PackageManager.PERMISSION_DENIED};
        Phone.answerPermissions(init, noMicrophone);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(routed(init.get()));

        // Even with notification access already on, the refusal keeps the app from routing.
        Phone.allowNotificationAccess();
        Phone.answerPermissions(init, noMicrophone);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(routed(init.get()));
        // The request that the refusal answered included RECORD_AUDIO.
        assertTrue(Arrays.asList(shadowOf(init.get()).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void notificationDialogInsistsOnNoAndOpensSettingsOnYes() {
        ActivityController<InitActivity> init = launch("Google", "Pixel 7", 35);
        // 0 is PERMISSION_GRANTED, so all four are granted; with notification access off, the
        // dialog shows.
        Phone.answerPermissions(init, 0, 0, 0, 0);
        CustomDialogClass first = (CustomDialogClass) ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());

        // The clock at the click, used to time when the dialog comes back.
        long clicked = SystemClock.uptimeMillis();
        first.no.performClick();
        assertEquals("Notification Access is mandatory", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isShowing());
        // Up to 499 ms after the click the old dialog is still the latest; one more millisecond,
        // at 500 ms, brings a new one.
        Phone.idle(clicked + 499 - SystemClock.uptimeMillis());
        assertEquals(first, ShadowDialog.getLatestDialog());
        Phone.idle(1);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());

        assertNull(routed(init.get()));
        ((CustomDialogClass) again).yes.performClick();
        // Yes opens the notification listener settings and closes the dialog.
        Intent settings = shadowOf(init.get()).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());
        assertFalse(again.isShowing());

        // Back from settings with access still off: the dialog comes again.
        init.pause();
        // Pausing and resuming is the trip to settings and back; the permissions are answered
        // again after the idle.
        init.resume();
        Phone.idle(1000);
        Phone.answerPermissions(init, 0, 0, 0, 0);
        Dialog third = ShadowDialog.getLatestDialog();
        assertNotSame(again, third);
        assertTrue(third.isShowing());
        assertNull(routed(init.get()));
        ((CustomDialogClass) third).yes.performClick();
        // Drains the settings intent, so routed() below only sees what follows.
        shadowOf(init.get()).getNextStartedActivity();

        // Access turned on in settings; back in the app the prompt is answered again and the phone routes.
        init.pause();
        // Access is turned on while the screen is paused, so the next answer routes the Pixel 7 at
        // 35 to DualCamGL.
        Phone.allowNotificationAccess();
        init.resume();
        Phone.idle(1000);
        Phone.answerPermissions(init, 0, 0, 0, 0);
        assertEquals("beltabex.otherdevices.DualCamGL", routed(init.get()).getComponent().getClassName());
    }
}
