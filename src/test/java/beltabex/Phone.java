package beltabex;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

import beltabex.JointClassesUtils.NotificationListener;
import beltabex.JointClassesUtils.RecordService;
import beltabex.JointClassesUtils.SensorOrientationChangeNotifier;
import beltabex.JointClassesUtils.SnapshotManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part in a run: its make and model, cameras, accelerometer, the user's "allow" on
 * the permission prompt and on the notification-access screen, the screen-capture consent and the
 * frames a virtual display hands back. Nothing here does the app's work.
 */
public class Phone {
    static final String[] PERMISSIONS = {android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO};
    static final long MEDIA_PROJECTION_REQUIRES_CALLBACK = 269849258L;
    static final String PROJECTION_EXTRA = "android.media.projection.extra.EXTRA_MEDIA_PROJECTION";

    /** Make, model, SDK level, a back and a front camera and an accelerometer. */
    public static void set(String manufacturer, String model, int sdk) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // A fresh app per run: the notifier must listen to this one's sensors, and no screen
        // capture is left over from an earlier one.
        ReflectionHelpers.setStaticField(SensorOrientationChangeNotifier.class, "mInstance", null);
        ReflectionHelpers.setField(SnapshotManager.INSTANCE, "mediaProjection", null);
        // The platform keeps later targets' behaviour changes off for this app (target SDK 23):
        // Robolectric turns them all on, among them screen capture's required callback.
        android.compat.Compatibility.setBehaviorChangeDelegate(new android.compat.Compatibility.BehaviorChangeDelegate() {
            public boolean isChangeEnabled(long changeId) {
                return changeId != MEDIA_PROJECTION_REQUIRES_CALLBACK;
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // Notification access starts off (and NotificationManagerCompat drops what it read before).
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordService.class),
                Robolectric.setupService(RecordService.class).onBind(new Intent()));
    }

    public static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
    }

    /** Gravity along the phone's width and height: (0, 9.8) upright, (9.8, 0) on its left side. */
    public static void hold(float x, float y) {
        SensorOrientationChangeNotifier.getInstance();
        Sensor sensor = sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{x, y, 0f}).build());
    }

    /**
     * The user answers the open permission prompt (PERMISSIONS in order, 0 = allow); the system
     * hands the answer back while the activity is paused.
     */
    public static void answerPermissions(ActivityController<? extends Activity> controller, int... results) {
        ShadowActivity.IntentForResult prompt = null;
        for (ShadowActivity.IntentForResult p; (p = shadowOf(controller.get()).getNextStartedActivityForResult()) != null; ) {
            prompt = p;
        }
        controller.pause();
        for (int i = 0; i < results.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS[i]);
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS[i]);
            }
        }
        // Robolectric's own call into the activity needs the level it really runs.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        shadowOf(controller.get()).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        controller.resume();
        idle(1000);
    }

    /** The user turns the app's notification access on in the settings screen. */
    public static void allowNotificationAccess() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
    }

    /** What the system's screen-capture consent screen hands back on "Start now". */
    public static Intent captureConsent() {
        Bundle extras = new Bundle();
        extras.putBinder(PROJECTION_EXTRA, new Binder());
        return new Intent().putExtras(extras);
    }

    /** A consent the system no longer honours: starting a projection with it is refused. */
    public static Intent staleConsent() {
        Bundle extras = new Bundle();
        extras.putBinder(PROJECTION_EXTRA, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                throw new SecurityException("Don't re-use the resultData to retrieve the same projection instance");
            }
        });
        return new Intent().putExtras(extras);
    }

    /** The camera lists a torch among its flash modes (Robolectric's camera lists none). */
    public static void torch(Camera camera) {
        shadowOf(camera.getParameters()).setSupportedFlashModes("auto", "on", "off", "torch");
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> screenClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Where the view lies in the window. */
    public static Rect place(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** A finger down at (x, y), held, then lifted there, through the activity's touch dispatch. */
    public static void touch(Activity activity, float x, float y, long holdMillis) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(holdMillis);
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** A tap at the middle of the view, as a finger reaches it. */
    public static void tap(Activity activity, View view) {
        Rect r = place(view);
        touch(activity, r.exactCenterX(), r.exactCenterY(), 50);
    }

    /**
     * The platform's own steps on an intent that leaves the app (Robolectric skips them): for the
     * app's target SDK, a file:// stream throws FileUriExposedException from 24 on.
     */
    public static Intent leave(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        StrictMode.initVmDefaults(app.getApplicationInfo());
        try {
            intent.migrateExtraStreamToClipData(app);
            intent.prepareToLeaveProcess(app);
        } finally {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
        return intent;
    }

    /** Whether the drawer is open once its slide has run: it only advances while drawn. */
    public static boolean drawerOpen(DrawerLayout drawer) {
        for (int i = 0; i < 3; i++) {
            idle(300);
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(Gravity.START);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The screen as the user sees it. */
    public static Bitmap screen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static File savePng(Bitmap bitmap, String name) throws Exception {
        File file = new File("target", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * A virtual display's next frame: the reader gets an image with RGBA pixel planes of the given
     * bitmap (Robolectric's images have none).
     */
    public static void frame(ImageReader reader, Bitmap pixels) {
        PixelImageReader.next = pixels;
        android.view.Surface surface = reader.getSurface();
        Canvas canvas = surface.lockCanvas(null);
        surface.unlockCanvasAndPost(canvas);
    }

    @Implements(ImageReader.class)
    public static class PixelImageReader extends ShadowImageReader {
        static Bitmap next;

        @Implementation
        protected Image acquireNextImage() {
            final Bitmap bitmap = next;
            final ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(buffer);
            buffer.rewind();
            final Image.Plane plane = new Image.Plane() {
                public int getRowStride() { return bitmap.getWidth() * 4; }
                public int getPixelStride() { return 4; }
                public ByteBuffer getBuffer() { return buffer; }
            };
            return new Image() {
                public int getFormat() { return android.graphics.PixelFormat.RGBA_8888; }
                public int getWidth() { return bitmap.getWidth(); }
                public int getHeight() { return bitmap.getHeight(); }
                public long getTimestamp() { return 0; }
                public int getTransform() { return 0; }
                public int getScalingMode() { return 0; }
                public Plane[] getPlanes() { return new Plane[]{plane}; }
                public void close() { }
            };
        }
    }
}
