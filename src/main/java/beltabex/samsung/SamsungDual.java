/*
 * Runs a dual-camera preview. The activity attaches a headless CameraFragment for the TextureView,
 * builds a DualCamUI on that surface and switches the UI's named layouts ("Flex", "Splt", "Mini",
 * "Min3") in response to gestures, the landscape button and the flash toggle. The lifecycle
 * methods share the paused, ready and pendingRebuild flags with the interface methods set(),
 * a(String[]), setText() and start(); together these decide when the UI is built, torn down and
 * rebuilt. A bound RecordService records the screen through a MediaProjection the user approves,
 * and screen-off or a custom broadcast stops it and shows a video preview. A captured photo gets
 * save, share, rotate and cancel controls, which choose among three JPEG files under DualCamm
 * using tilt flags kept in static Global fields.
 */
package beltabex.samsung;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import beltabex.JointClassesUtils.CustomDialogClass;
import beltabex.JointClassesUtils.GestureHelper;
import beltabex.JointClassesUtils.Global;
import beltabex.JointClassesUtils.RecordService;
import beltabex.JointClassesUtils.SensorOrientationChangeNotifier;
import beltabex.JointClassesUtils.SnapshotManager;
import beltabex.JointClassesUtils.VideoPreviewDual;
import beltabex.otherdevices.DualCamGL;
import beltabex.samsung.Utils.Attribute;
import beltabex.samsung.Utils.CameraFragment;
import beltabex.samsung.Utils.DualCamUI;
import beltabex.samsung.Utils.ExternalOnTouchListener;
import beltabex.samsung.Utils.Marker;
import beltabex.samsung.Utils.MyApplication;
import beltabex.samsung.Utils.Timer;
import beltabex.samsung.Utils.Utils;
import beltabex.singlecam.SingleCamGL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * set(), a(String[]), setText() and start() implement the Timer and Attribute interfaces and act
 * as the camera's hooks into this activity.
 */
public class SamsungDual extends AppCompatActivity implements Timer,
        Attribute, SensorOrientationChangeNotifier.Listener,
        View.OnClickListener {

    private boolean isEnabledNLS = false;
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    private static final int STORAGE_REQUEST_CODE = 102;
    private static final int AUDIO_REQUEST_CODE = 103;
    /**
     * Request code for the screen-capture consent screen started by startRec(); onActivityResult
     * matches it to start recording.
     */
    private static final int RECORD_REQUEST_CODE = 100;
    /**
     * Set by tearDown(rebuild) and read by setText(), which rebuilds the UI only when it is true
     * and then clears it.
     */
    private boolean pendingRebuild = false;
    /**
     * True from set() until a(String[]); tearDown(boolean) does nothing while it is false.
     */
    private boolean ready = false;
    private static final int REQUEST_STORAGE = 1;
    /**
     * Becomes true once the snapshot permission result arrives under REQUEST_ID. From then on
     * onResume waits for the surface listener instead of starting the UI directly.
     */
    private boolean isGranted = false;
    static final int MIN_DISTANCE = 10;
    public static final int FLASH_OFF = 1;
    public static final int FLASH_ON = 2;
    public static final String IMAGE_INFO = "image_info";
    private String context;
    private boolean data;
    /**
     * Hashes the string's bytes, in the platform default charset, with MD5 and returns lowercase
     * hex. BigInteger(1, ...) reads the 16-byte digest as unsigned, so a first byte of 0x80 or
     * more gives no minus sign. Any exception, including the NullPointerException from a null
     * input, gives an empty string.
     */
    public static String getMD5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);
            // %032x keeps the leading zero digits, so the result is always 32 characters.
            return String.format("%032x", number);
        } catch (Exception e) {
        }
        return "";
    }
    /**
     * Set to true only by init(), and only for the second installer it recognizes.
     */
    private boolean unreg;
    int mTank;

    static final int TANK_MAX = 4;

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    private GestureHelper mGestureHelper;
    private View view;

    private CameraFragment cameraFragment;
    private static final String TAG_PRE = "[" + SamsungDual.class.getSimpleName() + "] ";

    private int mCameraId;
    private boolean mIsCameraDirectionFront = false;

    private static final String default_url = null;

    private boolean portrait = false;
    private boolean land90 = false;
    private boolean land270 = false;

    TextureView mTextureView;
    public static final String TAG = SamsungDual.TAG;
    private static int activities = 0;

    private static int sessionDepth = 0;

    MediaProjectionManager projectionManager;
    private int mCurrRotation = 0;
    RecordService recordService;

    /**
     * Starts as true and is cleared only in onResume. startDualCamUI and start() build or start
     * nothing while it is true.
     */
    private boolean paused = true;

    DualCamGL dualCamGL;
    SingleCamGL singleCamGL;

    RotateAnimation rotateAnim, rotateAnimation, rotateAnim1, rotateAnimation1,
            rotateAnimation2, rotateAnimation3;

    Uri uri, uriright, urileft, portraituri, land90uri, land270uri;

    private boolean isClicked = false;

    long down;
    long up;

    Bitmap rotatedBitmap, rotatedLeft;

    private File file;

    private View blackView;

    AnimationSet animationSet;

    private boolean header;
    TextView date;

    private AdView mAdView;

    private MediaProjection mediaProjection;

    float dX;
    float dY;

    int height;
    int width;

    float velocityX;
    float velocityY;

    MotionEvent e1;
    MotionEvent e2;
    private MotionEvent event;

    GestureDetector mDetector;
    Handler mHandler;
    SensorManager mSensorManager;

    private UUID id;
    private ImageView iv;
    private int mGpsStatusState;
    private boolean mShowOverlay;
    protected int orientation;
    private Utils utils;

    private DrawerLayout mDrawer;

    private SensorOrientationChangeNotifier sensorOrientationChangeNotifier;

    private int mDeviceOrientation;

    private boolean isScrolling;

    private boolean isChecked;
    private boolean isAlreadyexecuted;
    Switch aSwitch;

    /**
     * Receives the RecordService binder and passes the service the display width, height and
     * density in pixels. recordService is assigned only here, so any code that calls it depends on
     * this binding having arrived.
     */
    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            RecordService.RecordBinder binder = (RecordService.RecordBinder) service;
            recordService = binder.getRecordService();
            recordService
                    .setConfig(metrics.widthPixels, metrics.heightPixels,
                            metrics.densityDpi);
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    /**
     * Converts the drawable to a Bitmap through Marker; createDualCamUI passes it to every new
     * DualCamUI.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Bitmap getIcon() {
        return Marker.getDrawable(this, R.drawable.ic_launcher_background);
    }

    RelativeLayout relativeLayout;

    /**
     * Chooses a details URI by installer package and stores it in context. The second recognized
     * installer also sets unreg. Any other installer, including a null name, only sets data to
     * false; TextUtils.equals accepts the null without throwing.
     */
    private void init() {
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        if (TextUtils.equals(installer, "com.android.vending")) {
            context = "market://details?id=" + getPackageName();
        } else if (TextUtils.equals(installer, "com.sec.android.app.samsungapps")) {
            unreg = true;
            context = "samsungapps://ProductDetail/" + getPackageName();
        } else {
            data = false;
        }
    }

    /**
     * Reuses the fragment tagged "SingleCameraFragment" if the fragment manager still holds one,
     * and otherwise creates a new one. The fragment is added without a container view, so it has
     * no layout of its own and works on the TextureView handed to it.
     */
    private void attachCameraFragment() {

        if (cameraFragment == null || !cameraFragment.isAdded()) {

            cameraFragment =
                    (CameraFragment) getFragmentManager().findFragmentByTag("SingleCameraFragment");

            if (cameraFragment == null) {
                cameraFragment =  CameraFragment.cameraFragment();
            }

            // The TextureView is handed over before the add transaction, so the fragment already
            // has it when it gets attached.
            cameraFragment.TextureView(mTextureView);

            if (!cameraFragment.isAdded()) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(cameraFragment, "SingleCameraFragment");
                transaction.commit();
            }
        }
    }

    /**
     * Tears down the dual UI only when set() has marked it ready and both objects exist. rebuild is
     * kept in pendingRebuild so that setText() can rebuild later. Clearing dualCamUI makes start()
     * skip until startDualCamUI runs again.
     */
    private void tearDown(boolean rebuild) {

        if (ready && cameraFragment != null && dualCamUI != null) {
            cameraFragment.close();
            pendingRebuild = rebuild;
            dualCamUI = null;
        }
    }

    /**
     * Overload that only forwards to tearDown. onPause() and onDestroy() call it with false, so
     * neither asks for a rebuild.
     */
    private void onPause(boolean rebuild) {
        tearDown(rebuild);
    }

    /**
     * Exactly one of these two is true at any time. They are assigned only in onCreate and
     * swipe(), which always set them to opposite values; firstClick() and secondClick() read them
     * to know which main layout to leave or return to.
     */
    private boolean inSplt = false;
    private boolean inFlex = false;

    /**
     * Clears ready, so tearDown(boolean) skips the teardown until set() runs again.
     */
    @Override
    public void a(String[] strings) {
        ready = false;
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // startRec() needs this manager for the consent intent, and onActivityResult needs it to
        // turn the approval into a MediaProjection.
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        setContentView(R.layout.activity_main_samsung);

        // The layout flags start in the "Flex" state (inFlex true). This matches the
        // layout that createDualCamUI(...) applies to a new UI.
        inSplt = false;
        inFlex = true;

        // Initializes the Mobile Ads library before createAdmobBanner() loads the banner further
        // down.
        MobileAds.initialize(this, getString(R.string.banner_ad_unit_id));

        View view = findViewById(R.id.relativeLayout);
        mTextureView = view.findViewById(R.id.texture_view);

        // Called only after mTextureView is found, because the fragment receives that view.
        attachCameraFragment();

        mSensorManager = (SensorManager) MyApplication.getContext().getSystemService(SENSOR_SERVICE);
        Global.relativephoto = findViewById(R.id.relativeLayoutphoto);

        Global.photoImageView = findViewById(R.id.photo);

        // The record button gets its own ExternalOnTouchListener; bringToFront keeps it above the
        // preview surface so it still receives touches.
        Global.button = view.findViewById(R.id.start_record);
        Global.button.setOnTouchListener(new ExternalOnTouchListener(this));
        Global.button.bringToFront();

        Global.landscapeBtn = view.findViewById(R.id.landscape);
        Global.landscapeBtn.setOnClickListener(this);

        Global.frameImage = findViewById(R.id.frameimage);

        String.valueOf(R.string.base64);

        date = findViewById(R.id.actualdate);
        // The header shows today's date in "dd MMM, yyyy" form, with month names in the device's
        // locale.
        final SimpleDateFormat df = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault());
        final String dateTime = df.format(new Date());
        date.setText(dateTime);

        mAdView = findViewById(R.id.adView1);
        createAdmobBanner();

        hideNav();

        // BIND_AUTO_CREATE creates the service if needed. recordService is filled asynchronously
        // by the connection callback, not before bindService returns.
        bindService(new Intent(SamsungDual.this,
                RecordService.class), connection, BIND_AUTO_CREATE);

        // Only ACTION_SCREEN_OFF is registered, so turning the screen off stops a running
        // recording through stopRecordUI().
        myBroadCastReciever = new MyBroadCastReciever();
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(myBroadCastReciever, screenStateFilter);

        // Any broadcast carrying this custom action also stops a running recording.
        nReceiver = new NotificationReceiver();
        IntentFilter notificationFilter = new IntentFilter();
        notificationFilter.addAction("com.example.nlsexample.NOTIFICATION_LISTENER_EXAMPLE");
        registerReceiver(nReceiver, notificationFilter);

        // A second listener instance, used by dispatchKeyEvent so the volume keys can hide the
        // buttons and take a snapshot.
        externalOnTouchListener = new ExternalOnTouchListener(SamsungDual.this);

        Global.blackView = view.findViewById(R.id.view);

        // The static mIsPremium flag is read only here. When it is true the purchase button is
        // disabled and grayed; otherwise it stays enabled.
        button = findViewById(R.id.purchase);
        if (mIsPremium) {
            button.setEnabled(false);
            button.setTextColor(Color.GRAY);
        } else {
            button.setEnabled(true);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                }
            });
        }

        // Sends a plain-text ACTION_SEND through a chooser so the user picks the target app.
        findViewById(R.id.nav_view).findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.sec.android.app.camera.duovisioncamera");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share App with your friends"));
            }
        });

        Global.mToggleFlash = view.findViewById(R.id.change_flash_mode_button);
        Global.mToggleFlash.bringToFront();
        Global.mToggleFlash.setOnClickListener(this);

        final NavigationView navigationView = findViewById(R.id.nav_view);
        // KITKAT_WATCH (API 20) is where View.setOnApplyWindowInsetsListener appeared. The
        // listener replaces the view's own inset handling and returns the insets unchanged.
        if (navigationView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            navigationView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    return insets;
                }
            });
        }

        mDrawer = findViewById(R.id.drawer_layout);

        // Gesture mapping. Swipe up/down switches between Flex and Splt until the landscape toggle
        // has been pressed; after that it shows or hides the frame image. Double tap cycles the
        // flash, swipe right/left opens/closes the drawer, and a tap closes it.
        // The same gestures serve the touches that reach the activity itself (onTouchEvent).
        mDrawer.setOnTouchListener(mGestureHelper = new GestureHelper() {

            public boolean onSwipeUp() {
                if (!Global.hasBeenClicked) {
                    // The black view covers the preview for 150 ms while swipe() switches layouts.
                    Global.blackView.setVisibility(View.VISIBLE);
                    swipe();

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Global.blackView.setVisibility(View.INVISIBLE);
                        }
                    }, 150);

                } else {
                    Global.frameImage.animate().alpha(1.0f);
                    Global.frameImage.setVisibility(View.VISIBLE);
                }

                super.onSwipeUp();
                return true;
            }

            public boolean onSwipeDown() {
                if (!Global.hasBeenClicked) {
                    Global.blackView.setVisibility(View.VISIBLE);
                    swipe();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Global.blackView.setVisibility(View.INVISIBLE);
                        }
                    }, 150);

                } else {
                    Global.frameImage.animate().alpha(0.0f);
                    Global.frameImage.setVisibility(View.GONE);
                }
                super.onSwipeDown();
                return true;
            }

            @Override
            public void onDoubleTap() {
                super.onDoubleTap();
                flashMode();
            }

            public void onSwipeRight() {
                super.onSwipeRight();
                if (!mDrawer.isDrawerOpen(Gravity.START)) {
                    mDrawer.openDrawer(Gravity.START);
                }
            }

            public void onSwipeLeft() {
                super.onSwipeLeft();
                if (mDrawer.isDrawerOpen(Gravity.START)) {
                    mDrawer.closeDrawer(Gravity.START);
                }
            }

            public void onClick() {
                super.onClick();
                if (mDrawer.isDrawerOpen(Gravity.START)) {
                    mDrawer.closeDrawer(Gravity.START);
                }

                // After 500 ms, reapplies Utils.build to the window and re-enables the record
                // button.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Utils.build(getWindow());
                        Global.button.setEnabled(true);
                    }
                }, 500);
            }
        });

        // Stores the screen size in pixels in the height and width fields.
        DisplayMetrics mertics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mertics);
        height = mertics.heightPixels;
        width = mertics.widthPixels;

        // If the frame image starts out visible it is hidden, and Global.isfragment records that
        // so onCancel and the back-press dialog can show it again later.
        if (Global.frameImage.getVisibility() == View.VISIBLE) {
            Global.frameImage.setVisibility(View.GONE);
            Global.isfragment = true;
        }

        // Three fixed capture paths: myscreen.jpg for portrait and the right and left variants for
        // tilted shots. Share() and onSave() choose among them.
        fileright = new File(Environment.getExternalStorageDirectory() + "/DualCamm/myscreenright.jpg");

        fileleft = new File(Environment.getExternalStorageDirectory() + "/DualCamm/myscreenleft.jpg");

        file = new File(Environment.getExternalStorageDirectory() + "/DualCamm/myscreen.jpg");

        // These Uri values are parsed from plain path strings, so they carry no scheme. Share()
        // and onSave() build file URIs separately with Uri.fromFile.
        uri = Uri.parse(String.valueOf(file));
        uriright = Uri.parse(String.valueOf(fileright));
        urileft = Uri.parse(String.valueOf(fileleft));

        Global.linearLayoutlandscape = view.findViewById(R.id.linearlayoutlandscape);
        Global.linearLayoutbottom = view.findViewById(R.id.linearlayoutbottom);

        save1 = view.findViewById(R.id.save_photo1);
        save1.setOnClickListener(this);

        view.findViewById(R.id.share1).setOnClickListener(this);

        // cancel and Global.rotate are first bound to the "1" buttons and then reassigned to the
        // plain buttons further down. The "1" buttons keep the listener set here, but later
        // setRotation calls in onCancel and onRotate reach only the plain buttons.
        cancel = view.findViewById(R.id.cancel1);
        cancel.setOnClickListener(this);
        Global.rotate = view.findViewById(R.id.rotate1);
        Global.rotate.setOnClickListener(this);

        save = view.findViewById(R.id.save_photo);
        save.setOnClickListener(this);

        share = view.findViewById(R.id.share);
        share.setOnClickListener(this);

        cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        Global.rotate = view.findViewById(R.id.rotate);
        Global.rotate.setOnClickListener(this);

        save.setOnClickListener(this);
        cancel.setOnClickListener(this);
        share.setOnClickListener(this);
        Global.rotate.setOnClickListener(this);

        // getDimension returns pixels as a float; the cast drops the fraction.
        top = (int) getResources().getDimension(R.dimen.top);
        bottom = (int) getResources().getDimension(R.dimen.bottom);
        left = (int) getResources().getDimension(R.dimen.left);
        right = (int) getResources().getDimension(R.dimen.right);

        // Draws the flash icon for the static mFlashMode, which keeps its value across activity
        // instances within the same process.
        updateUI();
    }

    private void createAdmobBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    SamsungDual samsungDual;
    ExternalOnTouchListener externalOnTouchListener;
    public static boolean mIsPremium = false;
    Button button, cancel, save, share;
    Button cancel1, share1, save1;
    String className;

    String mSelectedSubscriptionPeriod = "";

    static final String SKU_REMOVEADS = "duovisionpurchase";

    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
    }

    /**
     * Shows a modal dialog with a single OK button that only closes it.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    float mDownX, deltaX;
    float mDownY, deltaY;

    /**
     * Touches that reach the activity itself go through the same detector as the drawer, so the
     * same swipes and taps apply.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureHelper.mGestureDetector.onTouchEvent(event);
    }

    /**
     * Cycles mFlashMode between FLASH_OFF and FLASH_ON; for example, 2 becomes 3, which is above
     * FLASH_ON, so it wraps to 1. In portrait only the icon changes. In landscape the mini layout
     * changes as well: turning flash off calls swapoff and pairs "Min3" then "Mini", and turning
     * it on calls swap and pairs "Mini" then "Min3". This is the same old-name-then-new-name
     * pairing that swipe() uses.
     */
    private void flashMode() {
        if (SensorOrientationChangeNotifier.getInstance().isPortrait()) {
            mFlashMode++;
            if (mFlashMode > FLASH_ON) {
                mFlashMode = FLASH_OFF;
            }

            updateUI();
        } else {
            mFlashMode++;
            if (mFlashMode > FLASH_ON) {
                mFlashMode = FLASH_OFF;
                updateUI();

                // The black view hides the preview for 100 ms while the fragment and layout
                // switch.
                Global.blackView.setVisibility(View.VISIBLE);
                dualCamUI.add1("Min3");
                cameraFragment.swapoff();
                dualCamUI.add1("Mini");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Global.blackView.setVisibility(View.INVISIBLE);
                    }
                }, 100);
            } else {
                updateUI();
                Global.blackView.setVisibility(View.VISIBLE);
                dualCamUI.add1("Mini");
                cameraFragment.swap();
                dualCamUI.add1("Min3");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Global.blackView.setVisibility(View.INVISIBLE);
                    }
                }, 100);
            }

        }
    }

    /**
     * Marks the camera ready before the installer lookup, so that tearDown(boolean) can tear down
     * from here on.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void set() {
        ready = true;
        init();
    }

    /**
     * This may be called off the UI thread, so the rebuild is posted. It runs only when
     * tearDown(true) asked for it, and clears the request afterwards.
     */
    @Override
    public void setText() {
        runOnUiThread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                if (pendingRebuild) {
                    startDualCamUI(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
                    pendingRebuild = false;
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void startDualCamUI(SurfaceTexture surface, int width, int height) {
        // Builds and starts the dual camera UI on the given surface while the activity is active.
        if (!paused) {
            // The new UI replaces any earlier one, so start() and the layout methods act on it
            // from here on. Its a and b calls are made before start().
            dualCamUI = createDualCamUI(surface, width, height);
            dualCamUI.a(flag);
            dualCamUI.a(cameraFragment);
            dualCamUI.b(this);
            dualCamUI.start();
        }
    }

    /**
     * Null until startDualCamUI runs and cleared again by tearDown. start() does nothing while it
     * is null.
     */
    private DualCamUI dualCamUI;
    private boolean flag;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected DualCamUI createDualCamUI(SurfaceTexture surface, int width, int height) {
        DualCamUI ui = new DualCamUI(this, surface, width, height, getIcon());

        if (savedState != null) {
            return ui;
        }
        ui.a("Flex", true);
        return ui;
    }

    private Bundle savedState;

    @Override
    public void start() {
        runOnUiThread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                if (!paused && dualCamUI != null) {
                    cameraFragment.set(dualCamUI.getSurfaceTexture());
                    cameraFragment.doInBackground();
                }
            }
        });
    }

    /**
     * onResume installs this listener when it does not build the UI directly; the UI is then built
     * when the surface becomes available. onSurfaceTextureDestroyed returns false, which under the
     * TextureView contract leaves releasing the SurfaceTexture to the app rather than the view.
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            startDualCamUI(surface, width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Turns the flash on only when the toggle's tag is the flash-on drawable, meaning updateUI
     * last drew FLASH_ON. The cast unboxes the Integer tag that updateUI stores.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void flashOn() {

        if ((int) Global.mToggleFlash.getTag() == R.drawable.flashonn) {
            cameraFragment.setFlashMode();

        }
    }

    public void flashOff() {
        cameraFragment.offMode();
    }

    /**
     * Any value other than FLASH_ON, including out-of-range ones, shows the off icon. The tag
     * always mirrors the icon, because flashOn() reads the tag instead of mFlashMode.
     */
    private void updateUI() {
        Global.mToggleFlash.setVisibility(View.VISIBLE);
        switch (mFlashMode) {
            case FLASH_ON:
                Global.mToggleFlash.setImageResource(R.drawable.flashonn);
                Global.mToggleFlash.setTag(R.drawable.flashonn);
                break;
            case FLASH_OFF:
                Global.mToggleFlash.setImageResource(R.drawable.flashofff);
                Global.mToggleFlash.setTag(R.drawable.flashofff);
                break;
            default:
                Global.mToggleFlash.setImageResource(R.drawable.flashofff);
                Global.mToggleFlash.setTag(R.drawable.flashofff);
                break;
        }
    }

    /**
     * Static, so it is shared by every instance of this activity and survives recreation within
     * the process.
     */
    public static int mFlashMode = FLASH_OFF;
    public static final String ROTATION_KEY = "rotation";
    public static final String BITMAP_KEY = "bitmap_byte_array";
    private Bitmap bt_new, bt_old;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_ID: {
                SnapshotManager.INSTANCE.onActivityResult(resultCode, data);
                isGranted = true;
                SharedPreferences preferences =
                        PreferenceManager.getDefaultSharedPreferences(SamsungDual.this);
                if (preferences.getBoolean("FIRSTRUN", true)) {
                    afterfirstInstall();
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putBoolean("FIRSTRUN", false);
                    edit.commit();
                }

                break;
            }
            case RECORD_REQUEST_CODE: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (data == null) {
                    return;
                }
                mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                recordService.setMediaProject(mediaProjection);
                recordService.startRecord();

                break;
            }

        }

    }

    /**
     * onStart passes this code to SnapshotManager, and onActivityResult's first case matches it.
     */
    private static final int REQUEST_ID = 1;
    private static final int REQUEST_ID360 = 2;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void startRec() {
        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, RECORD_REQUEST_CODE);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void stopRec() {
        if (recordService.isRunning()) {
            recordService.stopRecord();
        }
    }

    static final int RC_REQUEST = 10001;

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            if (Global.frameImage.getVisibility() == View.VISIBLE) {

                final CustomDialogClass cdd = new CustomDialogClass(SamsungDual.this);
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cdd.show();

                cdd.yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cleaner();

                        if (Global.isfragment) {
                            Global.frameImage.setVisibility(View.VISIBLE);
                            Global.isfragment = false;
                        }
                        cdd.dismiss();
                    }
                });
                cdd.no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cdd.cancel();
                    }
                });
            } else {
                super.onBackPressed();
                moveTaskToBack(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        paused = true;

        if (dualCamUI != null && dualCamUI.get()) {
            onPause(false);
        } else {
            tearDown(false);
        }

        cameraFragment.onPause();
        mTextureView.setSurfaceTextureListener(null);

        if (connection != null) {
            unbindService(connection);
        }

        if (nReceiver != null) {
            unregisterReceiver(nReceiver);
        }

        if (myBroadCastReciever != null) {
            unregisterReceiver(myBroadCastReciever);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void stopRecordUI() {
        if (recordService.isRunning()) {
            recordService.stopRecord();
            Global.button.setEnabled(false);
            if (mFlashMode > FLASH_OFF) {
                flashOff();
            }

            if (Global.button.getVisibility() == View.INVISIBLE) {
                Global.button.setVisibility(View.VISIBLE);
                Global.mToggleFlash.setVisibility(View.VISIBLE);
                Global.landscapeBtn.setVisibility(View.VISIBLE);
            }

            // commitAllowingStateLoss lets the replacement go through even after the activity's
            // state has been saved, which can happen when this runs from the screen-off broadcast.
            getFragmentManager().
                    beginTransaction().replace(R.id.fragment_camera, VideoPreviewDual.newInstance()).
                    commitAllowingStateLoss();

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Global.button.setEnabled(true);
                }
            }, 4000);
        }
    }

    // Toggles the preview between the "Flex" and "Splt" layouts.
    private void swipe() {
        // Example: from Flex (inSplt false) it calls add1("Flex"), then add1("Splt"), and flips
        // both flags; the next swipe reverses this. The two flags are always opposite, so exactly
        // one branch runs.
        if (!inSplt) {
            dualCamUI.add1("Flex");
            dualCamUI.add1("Splt");
            inSplt = true;
            inFlex = false;
        } else if (!inFlex) {
            dualCamUI.add1("Splt");
            dualCamUI.add1("Flex");
            inSplt = false;
            inFlex = true;
        }
    }

    /**
     * Entering the landscape mode. With flash on, it calls swap and pairs the current main layout
     * with "Min3"; with flash off, it calls swapoff and pairs it with "Mini". flashMode() keeps
     * mFlashMode at 1 or 2, so one branch runs.
     */
    private void firstClick() {

        if (mFlashMode > FLASH_OFF) {
            cameraFragment.swap();
            if (inFlex) {
                dualCamUI.add1("Flex");
                dualCamUI.add1("Min3");
            } else if (inSplt) {
                dualCamUI.add1("Splt");
                dualCamUI.add1("Min3");
            }
        } else if (mFlashMode == FLASH_OFF) {
            cameraFragment.swapoff();
            if (inFlex) {
                dualCamUI.add1("Flex");
                dualCamUI.add1("Mini");
            } else if (inSplt) {
                dualCamUI.add1("Splt");
                dualCamUI.add1("Mini");
            }
        }
    }

    /**
     * The reverse of firstClick(): each pair starts from the mini layout and names the current
     * main layout second, returning the UI to "Flex" or "Splt".
     */
    private void secondClick() {
        if (mFlashMode > FLASH_OFF) {
            cameraFragment.swap();

            if (inFlex) {
                dualCamUI.add1("Min3");
                dualCamUI.add1("Flex");
            } else if (inSplt) {
                dualCamUI.add1("Min3");
                dualCamUI.add1("Splt");
            }

        } else if (mFlashMode == FLASH_OFF) {
            cameraFragment.swapoff();
            if (inFlex) {
                dualCamUI.add1("Mini");
                dualCamUI.add1("Flex");
            } else if (inSplt) {
                dualCamUI.add1("Mini");
                dualCamUI.add1("Splt");
            }
        }
    }

    /**
     * Separate from Global.hasBeenClicked. This instance flag tracks whether onRotate has turned
     * the photo preview, while the Global flag tracks the landscape button.
     */
    private boolean hasBeenClicked;

    @Override
    public void onClick(View view) {
        // The "1" and plain versions of save, share, rotate and cancel go to the same handlers.
        switch (view.getId()) {

            case R.id.save_photo1:
                onSave();
                break;
            case R.id.share1:
                onShare();
                break;
            case R.id.rotate1:
                onRotate();
                break;
            case R.id.cancel1:
                onCancel();
                break;
            case R.id.save_photo:
                onSave();
                break;
            case R.id.share:
                onShare();
                break;
            case R.id.rotate:
                onRotate();
                break;
            case R.id.cancel:
                onCancel();
                break;
            case R.id.change_flash_mode_button:
                flashMode();
                break;

            case R.id.landscape:
                // The first press turns the button 90 degrees and runs firstClick(); the next
                // press hides the frame image, turns the button back and runs secondClick(). Both
                // flags are flipped afterwards, so Global.hasBeenClicked alternates with each
                // press. Global.hasBeenClicked1 is set true and then flipped, so it reads false
                // after a first press and true after a second.
                if (!Global.hasBeenClicked) {
                    Global.hasBeenClicked1 = true;
                    Global.landscapeBtn.animate().rotation(90f);
                    Global.blackView.setVisibility(View.VISIBLE);

                    firstClick();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Global.blackView.setVisibility(View.INVISIBLE);
                        }
                    }, 150);

                } else {

                    if (Global.frameImage.getVisibility() == View.VISIBLE) {
                        Global.frameImage.setVisibility(View.GONE);
                    }
                    Global.blackView.setVisibility(View.VISIBLE);

                    Global.landscapeBtn.animate().rotation(0f);

                    secondClick();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Global.blackView.setVisibility(View.INVISIBLE);
                        }
                    }, 150);

                }
                Global.hasBeenClicked1 = !Global.hasBeenClicked1;
                Global.hasBeenClicked = !Global.hasBeenClicked;
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (dualCamUI != null && dualCamUI.get()) {
            onPause(false);
        } else {
            tearDown(false);
        }

        if (mAdView != null) {
            mAdView.pause();
        }

        mTextureView.setSurfaceTextureListener(null);

        MyApplication myApplication = (MyApplication) this.getApplication();
        myApplication.startActivityTransitionTimer();

        SensorOrientationChangeNotifier.getInstance().remove(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        Utils.build(getWindow());

        if (mAdView != null) {
            mAdView.resume();
        }

        Global.button.setEnabled(true);
        MyApplication myApplication = (MyApplication) this.getApplication();
        if (mTextureView.isAvailable() && !myApplication.wasInBackground && recordService.isNotRunning() && !isGranted) {
            startDualCamUI(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(surfaceTextureListener);
        }
        myApplication.stopActivityTransitionTimer();

        SensorOrientationChangeNotifier.getInstance().addListener(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onStart() {
        // Each onStart asks for snapshot permission again after 700 ms; the answer comes back
        // through onActivityResult under REQUEST_ID.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SnapshotManager.INSTANCE.requestSnapshotPermission(SamsungDual.this, REQUEST_ID);
            }
        }, 700);
        if (cameraFragment != null)
            cameraFragment.resume();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cameraFragment != null)
            cameraFragment.pause();
    }

    @Override
    public void onOrientationChange(int orientation) {

    }

    /**
     * Sets the full-screen flag and watches for changes to it. When the flag is cleared, the
     * record button is disabled and any recording is stopped with a video preview; on devices with
     * a navigation bar, Utils.build is reapplied after 4000 ms. When full screen returns, the
     * button is enabled at once and again 500 ms later.
     */
    private void hideNav() {
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            Global.button.setEnabled(false);

                            if (recordService.isRunning()) {
                                recordService.stopRecord();

                                if (Global.button.getVisibility() == View.INVISIBLE) {
                                    Global.button.setVisibility(View.VISIBLE);
                                    Global.mToggleFlash.setVisibility(View.VISIBLE);
                                    Global.landscapeBtn.setVisibility(View.VISIBLE);
                                }

                                getFragmentManager().beginTransaction().replace(R.id.fragment_camera, VideoPreviewDual.newInstance()).commitAllowingStateLoss();
                            }

                            if (hasNavBar(getResources())) {
                                Global.button.setEnabled(false);
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        Utils.build(getWindow());
                                    }
                                }, 4000);
                            }
                        } else {
                            Global.button.setEnabled(true);

                            new Handler().postDelayed(new Runnable() {
                                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                                public void run() {
                                    Global.button.setEnabled(true);
                                }
                            }, 500);
                        }
                    }
                });
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Looks up the framework bool resource config_showNavigationBar. getIdentifier returns 0 when
     * it does not exist, and that case counts as having no navigation bar.
     */
    public boolean hasNavBar(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (recordService.isRunning()) {
                    break;
                }
                if (!Global.isClicked) {
                    if (action == KeyEvent.ACTION_DOWN) {
                        externalOnTouchListener.hideButtons();
                        return true;
                    }
                    if (action == KeyEvent.ACTION_UP) {
                        externalOnTouchListener.volumeSnap();
                    }
                }
                Global.isClicked = true;
                return false;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!recordService.isRunning() && !Global.isClicked) {
                    if (action == KeyEvent.ACTION_DOWN) {
                        externalOnTouchListener.hideButtons();
                        return true;
                    }
                    if (action == KeyEvent.ACTION_UP) {
                        externalOnTouchListener.volumeSnap();
                    }
                    Global.isClicked = true;
                }
                return false;
        }

        return super.dispatchKeyEvent(event);

    }

    private NotificationReceiver nReceiver;
    private MyBroadCastReciever myBroadCastReciever;
    private TextView firstTextview, secondTextView;
    private Button next, previous;
    private SeekBar sb;
    private RelativeLayout relativeLayout1;
    private int left;
    private int right;
    private int top;
    private int bottom;
    File fileleft;
    File fileright;

    /**
     * The filter in onCreate registers only ACTION_SCREEN_OFF, which stops a running recording.
     */
    public class MyBroadCastReciever extends BroadcastReceiver {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                stopRecordUI();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            }
        }
    }

    /**
     * Registered for the custom action in onCreate; every broadcast it receives stops a running
     * recording.
     */
    class NotificationReceiver extends BroadcastReceiver {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceive(Context context, Intent intent) {
            stopRecordUI();
        }
    }

    /**
     * Shows a two-step tutorial overlay; isClicked tracks which step is showing. Step one moves
     * the hand image down by 10 percent of the parent's height and back, repeating forever; with a
     * 1000 px parent that is 100 px over 1000 ms. Next shows step two with a horizontal motion.
     * Next again hides everything and restarts the activity through finish() and
     * startActivity(getIntent()). Previous returns to step one.
     */
    private void afterfirstInstall() {

        relativeLayout = findViewById(R.id.relativeFirsttime);
        relativeLayout.setVisibility(View.VISIBLE);

        firstTextview = findViewById(R.id.swipeuptext);
        secondTextView = findViewById(R.id.swiperighttext);

        next = findViewById(R.id.next);
        previous = findViewById(R.id.previous);

        movetouch = findViewById(R.id.movetouch);
        movetouch1 = findViewById(R.id.movetouch1);

        next.setVisibility(View.VISIBLE);
        movetouch.setVisibility(View.VISIBLE);
        firstTextview.setVisibility(View.VISIBLE);

        TranslateAnimation anim = new TranslateAnimation(
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, .1f);

        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setInterpolator(new LinearInterpolator());
        movetouch.setAnimation(anim);

        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isClicked) {
                    previous.setVisibility(View.VISIBLE);
                    movetouch.clearAnimation();
                    movetouch.setVisibility(View.GONE);
                    firstTextview.setVisibility(View.GONE);

                    movetouch1.setVisibility(View.VISIBLE);
                    secondTextView.setVisibility(View.VISIBLE);

                    TranslateAnimation anim1 = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, .1f,
                            Animation.ABSOLUTE, 0F, Animation.ABSOLUTE, 0F);

                    anim1.setDuration(1000);
                    anim1.setRepeatCount(Animation.INFINITE);
                    anim1.setRepeatMode(Animation.REVERSE);
                    anim1.setInterpolator(new LinearInterpolator());

                    movetouch1.setAnimation(anim1);
                } else {
                    movetouch1.clearAnimation();
                    movetouch1.setVisibility(View.GONE);
                    secondTextView.setVisibility(View.GONE);
                    previous.setVisibility(View.GONE);
                    relativeLayout.setVisibility(View.GONE);
                    movetouch.setVisibility(View.GONE);
                    next.setVisibility(View.GONE);

                    finish();
                    startActivity(getIntent());
                }
                isClicked = !isClicked;
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isClicked) {
                    isClicked = !isClicked;
                    movetouch1.clearAnimation();
                    movetouch1.setVisibility(View.INVISIBLE);
                    secondTextView.setVisibility(View.INVISIBLE);

                    movetouch.setVisibility(View.VISIBLE);
                    firstTextview.setVisibility(View.VISIBLE);

                    TranslateAnimation anim = new TranslateAnimation(
                            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                            Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, .1f);

                    anim.setDuration(1000);
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setInterpolator(new LinearInterpolator());
                    movetouch.setAnimation(anim);
                    previous.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Empties the DualCamm folder under external storage but keeps the folder itself.
     */
    private void cleaner() {
        cleaner(new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/DualCamm/"));
    }

    /**
     * Empties the folder, each subfolder the same way before deleting it.
     */
    private void cleaner(File file) {

        // listFiles returns null when the path is missing or is not a directory, and the method
        // then does nothing.
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File child : files) {
            if (child.isFile()) {
                if (child.delete()) {
                    child.delete();
                }
            } else {
                cleaner(child);
                // A subfolder is deleted only if it is empty after the recursive pass.
                if (child.listFiles() != null && child.listFiles().length == 0) {
                    if (child.delete()) {
                        child.delete();
                    }
                }
            }
        }
    }

    /**
     * Chooses the file by Global's tilt flags and by whether the preview has been rotated. A
     * rotated tilted shot shares the portrait file, an unrotated one shares the right or left
     * file, and portrait shares the portrait file. If no flag matches, no EXTRA_STREAM is
     * attached.
     */
    private void Share() {
        Intent share = new Intent(Intent.ACTION_SEND);

        portraituri = Uri.fromFile(file);
        land90uri = Uri.fromFile(fileright);
        land270uri = Uri.fromFile(fileleft);

        share.setType("image/jpeg");

        if (Global.isRight & hasBeenClicked) {
            share.putExtra(Intent.EXTRA_STREAM, portraituri);
        } else if (Global.isLeft & hasBeenClicked) {
            share.putExtra(Intent.EXTRA_STREAM, portraituri);
        } else if (Global.isRight & !hasBeenClicked) {
            share.putExtra(Intent.EXTRA_STREAM, land90uri);
        } else if (Global.isLeft & !hasBeenClicked) {
            share.putExtra(Intent.EXTRA_STREAM, land270uri);
        } else if (Global.isPortrait) {
            share.putExtra(Intent.EXTRA_STREAM, portraituri);
        }
        startActivity(Intent.createChooser(share, "Share"));
    }

    /**
     * Rotates around the image view's center in pixels (integer halves, so a width of 1081 gives
     * 540) and scales about its own center at the same time, over 300 ms. fillAfter keeps the end
     * state. For example, turn(0,90,1,2,1,2) makes a quarter turn while doubling the size, and
     * turn(90,0,2,1,2,1) undoes it.
     */
    private void turn(int fromDegrees, int toDegrees, int fromXScale, int toXScale, int fromYScale, int toYScale) {
        animationSet = new AnimationSet(true);
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, Animation.ABSOLUTE, Global.photoImageView.getWidth()/2, Animation.ABSOLUTE, Global.photoImageView.getHeight()/2);
        Animation animation1 = new ScaleAnimation(fromXScale, toXScale, fromYScale, toYScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation1.setFillAfter(true);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(animation1);
        animationSet.setDuration(300);
        animationSet.setFillAfter(true);
        animationSet.start();
        Global.photoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Global.photoImageView.startAnimation(animationSet);

    }

    /**
     * Restores the portrait control bar and hides the landscape strip.
     */
    private void initUI() {
        Global.linearLayoutbottom.setVisibility(View.VISIBLE);
        Global.linearLayoutlandscape.setVisibility(View.INVISIBLE);

    }

    /**
     * Places the landscape strip 100 dp wide and full height at the parent's top-start, unrotated.
     * For ALIGN_PARENT rules RelativeLayout treats any non-zero subject as true, so the id
     * argument only has to be non-zero.
     */
    private void initLandscape() {
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(100), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, Global.linearLayoutlandscape.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, Global.linearLayoutlandscape.getId());
        Global.linearLayoutlandscape.setLayoutParams(layoutParams);
        Global.linearLayoutlandscape.setRotation(0f);
        if (Global.linearLayoutbottom != null) {
            Global.linearLayoutbottom.setVisibility(View.INVISIBLE);
            Global.linearLayoutlandscape.setVisibility(View.VISIBLE);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().xdpi;
        float px = dp * (density / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initLandscape90() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(100), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, Global.linearLayoutlandscape.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, Global.linearLayoutlandscape.getId());
        Global.linearLayoutlandscape.setLayoutParams(layoutParams);
        Global.linearLayoutlandscape.setRotation(180f);
        if (Global.linearLayoutbottom != null) {
            Global.linearLayoutbottom.setVisibility(View.INVISIBLE);
            Global.linearLayoutlandscape.setVisibility(View.VISIBLE);
        }

    }

    FrameLayout frameImage;
    ImageView movetouch;
    ImageView movetouch1;

    ImageView mToggleFlash;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCancel() {

        cleaner();

        if (Global.photoImageView != null) {
            Global.photoImageView.setImageBitmap(null);
            Global.photoImageView.destroyDrawingCache();
        }

        Global.isClicked = false;

        if (Global.isfragment) {
            Global.frameImage.setVisibility(View.VISIBLE);
            Global.isfragment = false;
        }

        Global.relativephoto.setVisibility(View.INVISIBLE);
        save.setRotation(0f);
        Global.rotate.setRotation(0f);
        share.setRotation(0f);
        cancel.setRotation(0f);

    }

    public void onShare() {
        Share();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRotate() {
        if (Global.isLeft) {
            if (!hasBeenClicked) {
                turn(0,90,1,2,1,2);
                initLandscape();
                save.setRotation(90f);
                Global.rotate.setRotation(90f);
                share.setRotation(90f);
                cancel.setRotation(90f);

            } else {
                turn(90,0,2,1,2,1);
                initUI();
                save.setRotation(0f);
                Global.rotate.setRotation(0f);
                share.setRotation(0f);
                cancel.setRotation(0f);

            }
            hasBeenClicked = !hasBeenClicked;
        } else if (Global.isRight) {
            if (!hasBeenClicked) {
                turn(0,-90,1,2,1,2);
                initLandscape90();
                save.setRotation(270f);
                Global.rotate.setRotation(270f);
                share.setRotation(270f);
                cancel.setRotation(270f);

            } else {
                turn(-90,0,2,1,2,1);
                initUI();
                save.setRotation(0f);
                Global.rotate.setRotation(0f);
                share.setRotation(0f);
                cancel.setRotation(0f);

            }
            hasBeenClicked = !hasBeenClicked;
        }
    }

    /**
     * Copies the capture for the current orientation to DualCamera/IMG_yyyyMMdd_HHmmss.jpg in 1 KB
     * chunks, then media-scans it, shows "Saved" and hides the frame image. Saves within the same
     * second get the same name, and FileOutputStream overwrites the earlier copy.
     */
    public void onSave() {
        String currentDateFormat = "yyyyMMdd_HHmmss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(currentDateFormat);
        String date = dateFormat.format(new Date());

        File dest = new File(Environment.getExternalStorageDirectory() + "/DualCamera");
        boolean destReady = dest.exists() || dest.mkdirs();


        final File figure = new File(Environment.getExternalStorageDirectory() + "/DualCamm/myscreen.jpg");

        File picture = new File(Environment.getExternalStorageDirectory() + "/DualCamera/IMG_" + date + ".jpg");

        // Copies the capture matching the current orientation into the gallery folder.
        if (destReady && file.exists()) {
            InputStream in = null;
            OutputStream out = null;
            try {
                portraituri = Uri.fromFile(file);
                land90uri = Uri.fromFile(fileright);
                land270uri = Uri.fromFile(fileleft);

                // Only the portrait file is checked for existence. If the chosen tilt file is
                // missing, FileInputStream throws FileNotFoundException, an IOException, and the
                // catch returns without a toast.
                if (Global.isRight & hasBeenClicked) {
                    in = new FileInputStream(file);
                } else if (Global.isLeft & hasBeenClicked) {
                    in = new FileInputStream(file);
                } else if (Global.isRight & !hasBeenClicked) {
                    in = new FileInputStream(fileright);
                } else if (Global.isLeft & !hasBeenClicked) {
                    in = new FileInputStream(fileleft);
                } else {
                    // Portrait, or no tilt matched: the default capture.
                    in = new FileInputStream(file);
                }

                out = new FileOutputStream(picture);

                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }

            } catch (IOException e) {
                e.printStackTrace();
                // Nothing was saved, so no "Saved".
                return;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        } else {
            // DualCamera could not be made, or there is no capture: nothing is saved.
            return;
        }

        // Rebuilds the same path as picture so that the media scanner indexes the new copy for the
        // gallery.
        String[] paths = {new File(Environment.getExternalStorageDirectory() + "/DualCamera/IMG_" + date + ".jpg").getPath()};
        String[] mimeTypes = {"image/jpeg"};

        MediaScannerConnection.scanFile(SamsungDual.this, paths, mimeTypes, null);

        Toast.makeText(SamsungDual.this, "Saved", Toast.LENGTH_SHORT).show();
        Global.frameImage.setVisibility(View.INVISIBLE);
    }
}
