/*
 * Runs a single-camera screen that swaps camera-preview fragments between portrait and landscape
 * container slots, takes a photo and then shows an edit panel with save, share, rotate and cancel
 * buttons. onCreate builds the views, publishes several of them into static Global fields and puts
 * a SingleCameraFragment in the portrait slot. takepic or landSnapshot writes the captured bytes
 * to a JPEG, fixes its rotation in a background RotateBitmapTask, and replaces the live preview
 * with EditSinglePhoto plus a SingleCameraFragment1 in a second slot. Cancel, and save after its
 * copy, calls restart or restartLand to tear that down and bring the preview back. The landscape
 * toggle, onRotate, Share and onSave coordinate through Global flags and the instance
 * hasBeenClicked, and each lifecycle callback forwards to whichever fragments occupy the four
 * slots.
 */
package beltabex.singlecam;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ExifInterface;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import beltabex.JointClassesUtils.GestureHelper;
import beltabex.JointClassesUtils.Global;
import beltabex.JointClassesUtils.RecordService;
import beltabex.JointClassesUtils.SensorOrientationChangeNotifier;
import beltabex.JointClassesUtils.SnapshotManager;
import beltabex.JointClassesUtils.TouchImageView;
import beltabex.otherdevices.Utils.CameraView;
import beltabex.otherdevices.Utils.CameraView1;
import beltabex.samsung.R;
import beltabex.samsung.Utils.MyApplication;
import beltabex.samsung.Utils.Utils;
import beltabex.singlecam.Utils.EditSinglePhoto;
import beltabex.singlecam.Utils.SingleCameraFragment;
import beltabex.singlecam.Utils.SingleCameraFragment1;
import beltabex.singlecam.Utils.SingleExternalOnTouchListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SingleCamGL extends AppCompatActivity implements SensorOrientationChangeNotifier.Listener,
        View.OnClickListener {
    private static int IMAGES_PRODUCED;

    public static final int RequestPermissionCode = 7;

    /**
     * Request code for SnapshotManager's permission request; onActivityResult acts only on results
     * carrying this code, and that is also the only place the first-run tutorial starts.
     */
    private static final int REQUEST_ID = 1;

    /**
     * Offset from the dragged view's position to the finger's raw screen position, taken on
     * ACTION_DOWN so the view keeps the same grab point while it moves.
     */
    float dX;
    float dY;
    Runnable mSnapPhoto;
    public RecordService recordService;

    Handler snapPhoto;
    /**
     * Holds the delayed portrait resume posted in onResume; onPause clears every pending callback
     * on it.
     */
    private Handler mHandler;
    Handler handlerland;
    Runnable runland;
    public static final String BITMAP_KEY = "bitmap_byte_array";
    public static final String IMAGE_INFO = "image_info";
    /**
     * onClick steps mFlashMode up by one and wraps anything past FLASH_ON back to FLASH_OFF, so
     * these two values must stay consecutive with FLASH_OFF the lower one.
     */
    public static final int FLASH_OFF = 1;
    public static final int FLASH_ON = 2;
    /**
     * Static, so every instance of this activity shares it; updateUI reads it only to choose the
     * flash icon.
     */
    public static int mFlashMode = FLASH_OFF;
    public static String TAG = "SingleCamGL";

    CameraView cameraView;
    CameraView1 cameraView1;
    private SingleExternalOnTouchListener externalOnTouchListener;

    GestureHelper mGestureHelper;
    ImageView mToggleFlash;
    Button button;

    Button cancel, previous, next;
    Button save, cancel1, save1, share1, share;
    private MyBroadCastReciever myBroadCastReciever;
    private NotificationReceiver nReceiver;
    ImageView movetouch1;

    String flashOn, flashOff;

    RotateAnimation rotateAnim, rotateAnim1;

    Context context;

    /**
     * relative is the root layout; relativeLayout1 holds the portrait previews and relativeLayout2
     * the landscape ones, and the landscape button shows one while hiding the other.
     */
    RelativeLayout relativeLayout, relativeLayout2, relative, relativeLayout1, landsinglecam11, relativeSingleCamera1, relativeSingleCamera, landsinglefrag;
    SingleCamGL singleCamGL;
    private FrameLayout frame1;
    private FrameLayout flashEmulator;
    private FrameLayout frontPreview;
    private GLSurfaceView glSurfaceView;

    private Bitmap bmp, bmp1;
    private Bitmap snapshotBitmap;
    RotateAnimation rotateAnimation, rotateAnimation1, rotateAnimation2, rotateAnimation3;
    long down, up;
    FragmentTransaction transaction;
    SingleCameraFragment singleCameraFragment;
    File fileleft;
    File fileright;

    private boolean isRight = false;
    private boolean isLeft = false;
    private boolean isLandscape = false;

    View bottomview, topview;
    TextView actualdate;
    private File file;
    /**
     * uri, uriright and urileft are parsed from plain paths and carry no scheme; Share and onSave
     * build file URIs with Uri.fromFile into portraituri, land90uri and land270uri instead.
     */
    Uri uri, portraituri, land90uri, land270uri, uriright, urileft;
    LinearLayout linearLayoutlandscape;
    LinearLayout linearLayoutbottom, linearLayout2;
    FrameLayout linear1, linear2, linear3;
    private TextView firstTextView, secondTextView;
    private boolean isPortrait = false;
    /**
     * Toggled by onRotate: true while the edit photo is turned sideways. Share and onSave read it
     * together with Global.isLeft and Global.isRight to choose which capture file to use.
     */
    private boolean hasBeenClicked = false;

    TouchImageView photoImageView;
    ViewFlipper viewFlipper;
    private ImageView mPicture;

    int hue = 0;

    boolean mSubscribedToInfiniteGas = false;

    boolean mAutoRenewEnabled = false;

    String mInfiniteGasSku = "";

    String mFirstChoiceSku = "";

    String mSecondChoiceSku = "";

    String mSelectedSubscriptionPeriod = "";

    private Bitmap inputBMP = null;
    private static final String TAG_PRE = "[" + SingleCamGL.class.getSimpleName() + "] ";

    static final String SKU_REMOVEADS = "duovisionpurchase";
    static final String SKU_INFINITE_GAS_MONTHLY = "infinite_gas_monthly";
    static final String SKU_INFINITE_GAS_YEARLY = "infinite_gas_yearly";

    static final int RC_REQUEST = 10001;

    private AdView mAdView;

    static final int TANK_MAX = 4;

    int mTank;

    int width, height;

    int runColor;

    float[] hsv;
    Button rotate, rotate1;
    private static final int RECORD_REQUEST_CODE = 100;
    private static final int REQUEST_CODE = 101;
    private static final int STORAGE_REQUEST_CODE = 102;
    private static final int AUDIO_REQUEST_CODE = 103;
    private static final int VIRTUAL_DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;
    public static int VIRTUAL_FLAG_SECURE;
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    private static final String SCREENCAP_NAME = "screencap";
    private static String STORE_DIRECTORY;
    /**
     * Static flag checked once in onCreate: when true the purchase button is greyed out and
     * disabled.
     */
    public static boolean mIsPremium = false;

    int PERMISSION_ALL = 1;
    /**
     * Swapped between 0 and 1 by every swipe in yesTouch; isBottomAligned is always set to the
     * opposite value.
     */
    int isTopAligned = 0;
    int isBottomAligned = 0;

    /**
     * Pixel sizes read from dimension resources at the end of onCreate.
     */
    private int left, right, bottom, top;

    TelephonyManager tm;
    private ImageReader mImageReader;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private Display mDisplay;
    private int mDensity;
    private int mWidth;
    private int mHeight;
    private int mRotation;

    private SnapshotManager screenshot;
    private SensorManager mSensorManager;
    private SensorOrientationChangeNotifier sensorOrientationChangeNotifier;
    private DrawerLayout mDrawer;
    private boolean isFlashOn;
    private float lastScreenBrightness;
    private boolean isEnabledNLS = false;
    private boolean isClicked = false;

    private View mButton;
    /**
     * Flipped by every swipe in attachLandscapeSwipe: false means the next swipe pins the
     * landscape preview to the end edge and shows frameImage, true means the next swipe hides
     * frameImage and centres the preview.
     */
    boolean hasbeenswiped = false;

    Camera mCamera;
    private Camera mFrontCamera;
    private CameraView mFrontCamPreview;

    private boolean mIsCameraDirectionFront = false, isLand = false;
    private int mDeviceOrientation;

    Fragment f;

    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(Build.VERSION_CODES.N)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for screen capture; the snapshot permission itself is requested through
        // SnapshotManager just below.
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        // The result comes back in onActivityResult under REQUEST_ID, which hands it to
        // SnapshotManager and starts the first-run tutorial.
        SnapshotManager.INSTANCE.requestSnapshotPermission(this, REQUEST_ID);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Immersive full screen; onWindowFocusChanged applies a sticky variant again each time
        // focus returns, because the system drops the hide-navigation flag once the user reveals
        // the bars.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        setContentView(R.layout.activity_main_single);
        SingleCameraFragment singleCameraFragment = new SingleCameraFragment();
        // The first portrait preview. takepic, restart, killsecond, flashOn and the lifecycle
        // callbacks all locate it by this container id, so it must stay the portrait slot.
        getFragmentManager().beginTransaction().replace(R.id.SingleCameraFragment, singleCameraFragment)
                .commit();

        relative = findViewById(R.id.layout_background);
        relativeLayout1 = relative.findViewById(R.id.relative1);
        relativeLayout2 = findViewById(R.id.relative2);
        frame1 = relative.findViewById(R.id.frameimage);

        landsinglefrag = findViewById(R.id.landsinglecamerafragment);
        landsinglecam11 = findViewById(R.id.framesinglecamera11);
        mSensorManager = (SensorManager) MyApplication.getContext()
                .getSystemService(Context.SENSOR_SERVICE);

        // Kept as a field; the capture button below gets its own, separate listener instance.
        externalOnTouchListener = new SingleExternalOnTouchListener(this);
        linear3 = findViewById(R.id.SingleCameraFragment);
        linear2 = findViewById(R.id.SingleCameraFragment1);

        relativeSingleCamera = findViewById(R.id.RelativeSingleCamera);
        relativeSingleCamera1 = findViewById(R.id.RelativeSingleCamera1);

        // Registered here and unregistered in onDestroy; the receiver's onReceive does nothing.
        nReceiver = new NotificationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.nlsexample.NOTIFICATION_LISTENER_EXAMPLE");
        registerReceiver(nReceiver, filter);


        NavigationView nv = findViewById(R.id.nav_view);
        if (nv != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // A set listener replaces the view's own inset handling, so returning the insets
            // untouched leaves the drawer without its default inset padding.
            nv.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    return insets;
                }

            });
        }


        String base64EncodedPublickKey = String.valueOf(R.string.base64);
        // These views are stored in static Global fields, which is how the rest of this class, and
        // anything else reading Global, reaches them.
        Global.landscapeBtn = relative.findViewById(R.id.landscape);
        Global.landscapeBtn.setOnClickListener(this);

        Global.button = relative.findViewById(R.id.start_record);
        Global.button.bringToFront();

        Global.frameImage = findViewById(R.id.relativeoldphoto);

        // Touches on the capture button go to a SingleExternalOnTouchListener bound to this
        // activity.
        Global.button.setOnTouchListener(new SingleExternalOnTouchListener(this));

        Global.button.setEnabled(true);

        Global.mToggleFlash = relative.findViewById(R.id.change_flash_mode_button);
        Global.mToggleFlash.bringToFront();
        Global.mToggleFlash.setOnClickListener(this);

        Global.blackView = relative.findViewById(R.id.view);

        // If the layout starts with the capture button hidden, the capture, flash and landscape
        // buttons are all shown together.
        if (Global.button.getVisibility() == View.INVISIBLE) {
            Global.button.setVisibility(View.VISIBLE);
            Global.mToggleFlash.setVisibility(View.VISIBLE);
            Global.landscapeBtn.setVisibility(View.VISIBLE);
        }


        // Lets the landscape preview be dragged around the screen
        landsinglecam11.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {


                    case MotionEvent.ACTION_DOWN:

                        // For example, a view at x = 100 touched at raw x = 250 gives dX = -150;
                        // moving the finger to raw x = 300 then places the view at x = 150.
                        dX = view.getX() - event.getRawX();
                        dY = view.getY() - event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Zero duration moves the view at once, so it follows the finger without
                        // lag.
                        view.animate()
                                .x(event.getRawX() + dX)
                                .y(event.getRawY() + dY)
                                .setDuration(0)
                                .start();
                        break;
                    // Returning true for ACTION_DOWN is what makes the view receive the following
                    // MOVE events; any other action is left unhandled.
                    default:
                        return false;
                }

                return true;
            }
        });

        actualdate = findViewById(R.id.actualdate);
        // Shows today's date as day, short month name and year in the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault());
        String date = dateFormat.format(new Date());
        actualdate.setText(date);

        Button button2 = findViewById(R.id.purchase);

        // When not premium, the button is enabled but its click handler does nothing.
        if (mIsPremium) {
            button2.setEnabled(false);
            button2.setTextColor(Color.GRAY);
        } else {
            button2.setEnabled(true);
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        final Button shareAppButton = findViewById(R.id.share);
        shareAppButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the system chooser with a plain-text message naming the app's store page.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.cameraapp");
                startActivity(Intent.createChooser(sendIntent, "Share App with your friends"));
            }
        });

        mDrawer = findViewById(R.id.drawer_layout);
        mDrawer.bringToFront();
        // A transparent scrim keeps the preview undimmed while the drawer is open.
        mDrawer.setScrimColor(getResources().getColor(android.R.color.transparent));

        // updateUI must run after Global.mToggleFlash is assigned above, since it sets that view's
        // icon.
        yesTouch();
        updateUI();

        Global.relativephoto = findViewById(R.id.relativeLayoutphoto);
        Global.photoImageView = findViewById(R.id.photo);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;

        // If frameImage starts visible it is hidden and Global.isfragment is set; the next
        // onResume sees the flag, shows frameImage again and clears it.
        if (Global.frameImage.getVisibility() == View.VISIBLE) {
            Global.frameImage.setVisibility(View.GONE);
            Global.isfragment = true;
        }


        // Fixed scratch files in a DualCamm folder on external storage: myscreen for portrait, and
        // the right and left landscape captures. Share and onSave choose among them, and onCancel
        // empties the folder.
        fileright = new File(Environment.getExternalStorageDirectory() + "/DualCamm/myscreenright.jpg");

        fileleft = new File(Environment.getExternalStorageDirectory() + "/DualCamm/myscreenleft.jpg");

        file = new File(Environment.getExternalStorageDirectory() + "/DualCamm/myscreen.jpg");

        // Uri.parse on a bare path yields a URI with no scheme.
        uri = Uri.parse(file.toString());

        uriright = Uri.parse(fileright.toString());

        urileft = Uri.parse(fileleft.toString());

        Global.linearLayoutlandscape = findViewById(R.id.linearlayoutlandscape);
        Global.linearLayoutbottom = findViewById(R.id.linearlayoutbottom);

        // The suffixed buttons belong to one edit bar. cancel and Global.rotate are assigned again
        // just below, so afterwards they refer to the unsuffixed views, and onCancel and onRotate
        // reset the rotation only of those.
        save1 = findViewById(R.id.save_photo1);
        save1.setOnClickListener(this);
        share1 = findViewById(R.id.share1);
        share1.setOnClickListener(this);
        cancel = findViewById(R.id.cancel1);
        cancel.setOnClickListener(this);
        Global.rotate = findViewById(R.id.rotate1);
        Global.rotate.setOnClickListener(this);

        // The unsuffixed buttons; onClick treats each suffixed id exactly like its unsuffixed
        // pair.
        save = findViewById(R.id.save_photo);
        save.setOnClickListener(this);
        share = findViewById(R.id.share);
        share.setOnClickListener(this);
        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        Global.rotate = findViewById(R.id.rotate);
        Global.rotate.setOnClickListener(this);

        // Sets the same listener again on views that already have it; the result is unchanged.
        save.setOnClickListener(this);
        cancel.setOnClickListener(this);
        share.setOnClickListener(this);
        Global.rotate.setOnClickListener(this);

        // getDimension returns pixels as a float, and the int cast drops any fraction.
        top = (int) getResources().getDimension(R.dimen.top);
        bottom = (int) getResources().getDimension(R.dimen.bottom);
        left = (int) getResources().getDimension(R.dimen.left);
        right = (int) getResources().getDimension(R.dimen.right);

    }

    // Swiping up or down swaps the two portrait camera views
    private void yesTouch() {
        // Both swipe directions run the same swap, so only a vertical swipe matters, not its
        // direction.
        relativeLayout1.setOnTouchListener(new GestureHelper() {
            public boolean onSwipeDown() {
                RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                RelativeLayout.LayoutParams layoutparams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                // New params are built on every swipe, so rules from the previous swipe never pile
                // up; the camera given layoutparams1 sits above the secondView divider and the
                // other below it.
                layoutparams.addRule(RelativeLayout.BELOW, R.id.secondView);

                layoutparams1.addRule(RelativeLayout.ABOVE, R.id.secondView);

                // From 0: relativeSingleCamera1 moves above the divider, relativeSingleCamera
                // below, and isTopAligned becomes 1; the next swipe puts them back and resets it
                // to 0.
                if (isTopAligned == 0) {
                    relativeSingleCamera1.setLayoutParams(layoutparams1);
                    relativeSingleCamera.setLayoutParams(layoutparams);
                    isTopAligned = 1;
                    isBottomAligned = 0;

                } else {
                    relativeSingleCamera1.setLayoutParams(layoutparams);
                    relativeSingleCamera.setLayoutParams(layoutparams1);
                    isTopAligned = 0;
                    isBottomAligned = 1;
                }

                return super.onSwipeDown();

            }

            // Same body as onSwipeDown; it shares isTopAligned with it, so swipes in either
            // direction alternate the order.
            public boolean onSwipeUp() {

                RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                RelativeLayout.LayoutParams layoutparams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                layoutparams.addRule(RelativeLayout.BELOW, R.id.secondView);

                layoutparams1.addRule(RelativeLayout.ABOVE, R.id.secondView);

                if (isTopAligned == 0) {
                    relativeSingleCamera1.setLayoutParams(layoutparams1);
                    relativeSingleCamera.setLayoutParams(layoutparams);
                    isTopAligned = 1;
                    isBottomAligned = 0;


                } else {

                    relativeSingleCamera1.setLayoutParams(layoutparams);
                    relativeSingleCamera.setLayoutParams(layoutparams1);
                    isTopAligned = 0;
                    isBottomAligned = 1;
                }


                return super.onSwipeUp();
            }


        });
    }

    public void takepic() {
        mDeviceOrientation = this.getResources().getConfiguration().orientation;
        SingleCameraFragment singleCameraFragment = (SingleCameraFragment) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragment);
        if (singleCameraFragment != null) {
            // The callback receives the captured bytes; everything after the capture, including
            // the switch to the edit panel, happens inside it.
            singleCameraFragment.takePicture(null, null, new Camera.PictureCallback() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // The folder is created if missing; if that fails, only a warning is logged
                    // and the write below fails, with the error also just logged.
                    File pictureFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DualCameraSingle");

                    if (!pictureFile.exists() && !pictureFile.mkdirs()) {

                        Log.w(TAG, "getOutputMediaFile - failed to create directory");

                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                    sdf.format(new Date());

                    pictureFile = new File(pictureFile.getPath() + File.separator + "IMG_" + ".jpg");


                    FileOutputStream outStream = null;
                    // The bytes are written as they arrive, and the stream is closed in the
                    // finally block whether or not the write succeeded.
                    try {
                        // write the file
                        outStream = new FileOutputStream(pictureFile);
                        outStream.write(data);

                        Log.d(TAG, "takePicture ---> " + pictureFile.getAbsolutePath());

                    } catch (FileNotFoundException e) {
                        Log.d(TAG, "File not found: " + e.getMessage());
                    } catch (IOException e) {
                        Log.d(TAG, "Error accessing file: " + e.getMessage());
                    } finally {
                        try {
                            outStream.close();

                        } catch (Exception e) {
                            Log.w(TAG, "takePicture - Failed to close file");
                        }
                    }

                    // Decodes the saved file, rotates it by its EXIF orientation and writes it
                    // back, off the main thread; the fragment swaps below do not wait for it to
                    // finish.
                    RotateBitmapTask rotateBitmapTask = new RotateBitmapTask(pictureFile, true, mIsCameraDirectionFront);
                    rotateBitmapTask.execute();


                    // Puts the photo editor into the portrait edit slot.
                    getFragmentManager().beginTransaction().replace(R.id.fragment_camera_single, EditSinglePhoto.newInstance()).commit();

                    SingleCameraFragment singleCameraFragment = (SingleCameraFragment) getFragmentManager()
                            .findFragmentById(R.id.SingleCameraFragment);


                    // commit() runs later on the main thread, so onPause is also called directly
                    // to run the preview's pause logic at once.
                    if (singleCameraFragment != null) {
                        getFragmentManager().beginTransaction().remove(singleCameraFragment).commit();
                        singleCameraFragment.onPause();
                    }

                    // A second-slot fragment takes over from the removed preview while the photo
                    // is being edited.
                    SingleCameraFragment1 singleCameraFragment1 = new SingleCameraFragment1();


                    getFragmentManager().beginTransaction().replace(R.id.SingleCameraFragment1, singleCameraFragment1)
                            .commit();

                    // Attaches a fresh swipe listener to relativeLayout1; isTopAligned keeps its
                    // value, so the swap order continues from where it was.
                    yesTouch();

                }
            });
        }
    }

    /**
     * Landscape counterpart of takepic using the landscape slots. It marks Global.isLandshot and
     * calls attachLandscapeSwipe().
     */
    public void landSnapshot() {

        mDeviceOrientation = this.getResources().getConfiguration().orientation;
        SingleCameraFragment singleCameraFragment = (SingleCameraFragment) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragmentt);
        if (singleCameraFragment != null) {
            singleCameraFragment.takePicture(null, null, new Camera.PictureCallback() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    File pictureFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DualCameraSingle");

                    if (!pictureFile.exists() && !pictureFile.mkdirs()) {

                        Log.w(TAG, "getOutputMediaFile - failed to create directory");

                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                    sdf.format(new Date());

                    pictureFile = new File(pictureFile.getPath() + File.separator + "IMG_" + ".jpg");


                    FileOutputStream outStream = null;
                    try {
                        // write the file
                        outStream = new FileOutputStream(pictureFile);
                        outStream.write(data);

                        Log.d(TAG, "takePicture ---> " + pictureFile.getAbsolutePath());

                    } catch (FileNotFoundException e) {
                        Log.d(TAG, "File not found: " + e.getMessage());
                    } catch (IOException e) {
                        Log.d(TAG, "Error accessing file: " + e.getMessage());
                    } finally {
                        try {
                            outStream.close();

                        } catch (Exception e) {
                            Log.w(TAG, "takePicture - Failed to close file");
                        }
                    }

                    RotateBitmapTask rotateBitmapTask = new RotateBitmapTask(pictureFile, true, mIsCameraDirectionFront);
                    rotateBitmapTask.execute();
                    // Marks the capture as landscape; leaving landscape through the landscape
                    // button clears it again.
                    Global.isLandshot = true;


                    getFragmentManager().beginTransaction().replace(R.id.fragment_camera_landscape, EditSinglePhoto.newInstance()).commit();

                    SingleCameraFragment singleCameraFragment = (SingleCameraFragment) getFragmentManager()
                            .findFragmentById(R.id.SingleCameraFragmentt);


                    if (singleCameraFragment != null) {
                        getFragmentManager().beginTransaction().remove(singleCameraFragment).commit();
                        singleCameraFragment.onPause();
                    }

                    SingleCameraFragment1 singleCameraFragment1 = new SingleCameraFragment1();


                    // SingleCameraFragment11 is the landscape counterpart of
                    // SingleCameraFragment1, and attachLandscapeSwipe and restartLand work on the
                    // same slot.
                    getFragmentManager().beginTransaction().replace(R.id.SingleCameraFragment11, singleCameraFragment1)
                            .commit();

                    // Swipes on the landscape container now move this slot and show or hide
                    // frameImage.
                    attachLandscapeSwipe();

                }
            });
        }
    }

    public void killsecond() {

        // Removes the portrait preview and pauses it at once without taking a picture, the same
        // teardown takepic does after a capture.
        SingleCameraFragment singleCameraFragment = (SingleCameraFragment) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragment);


        if (singleCameraFragment != null) {
            getFragmentManager().beginTransaction().remove(singleCameraFragment).commit();
            singleCameraFragment.onPause();
        }


    }


    public void attachLandscapeSwipe() {


        relativeLayout2.setOnTouchListener(new GestureHelper() {
            public boolean onSwipeDown() {

                // The existing layout params are changed in place, so each rule added here stays
                // until it is cleared explicitly.
                if (!hasbeenswiped) {
                    FrameLayout singleCameraFragment11 = findViewById(R.id.SingleCameraFragment11);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) singleCameraFragment11.getLayoutParams();
                    // RelativeLayout.TRUE pins the preview to the parent's end edge.
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                    singleCameraFragment11.setLayoutParams(layoutParams);
                    Global.frameImage.animate()
                            .alpha(1);
                    Global.frameImage.setVisibility(View.VISIBLE);
                } else {

                    // Fading frameImage and hiding it at once, then dropping the end rule (0
                    // clears it) and centring the slot horizontally.
                    Global.frameImage.animate()
                            .alpha(0);
                    Global.frameImage.setVisibility(View.INVISIBLE);

                    FrameLayout singleCameraFragment11 = findViewById(R.id.SingleCameraFragment11);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) singleCameraFragment11.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    singleCameraFragment11.setLayoutParams(layoutParams);


                }

                // Flipped after either branch, so successive swipes alternate between the pinned
                // and the centred state.
                hasbeenswiped = !hasbeenswiped;

                return super.onSwipeDown();

            }

            // Same body as onSwipeDown, sharing hasbeenswiped, so the direction of the swipe makes
            // no difference.
            public boolean onSwipeUp() {

                if (!hasbeenswiped) {
                    FrameLayout singleCameraFragment11 = findViewById(R.id.SingleCameraFragment11);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) singleCameraFragment11.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                    singleCameraFragment11.setLayoutParams(layoutParams);
                    Global.frameImage.animate()
                            .alpha(1);
                    Global.frameImage.setVisibility(View.VISIBLE);
                } else {

                    Global.frameImage.animate()
                            .alpha(0);
                    Global.frameImage.setVisibility(View.INVISIBLE);

                    FrameLayout singleCameraFragment11 = findViewById(R.id.SingleCameraFragment11);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) singleCameraFragment11.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    singleCameraFragment11.setLayoutParams(layoutParams);


                }

                hasbeenswiped = !hasbeenswiped;

                return super.onSwipeUp();

            }


        });

    }

    public void noTouch() {

        // Removes the landscape swipe listener set by attachLandscapeSwipe.
        relativeLayout2.setOnTouchListener(null);

    }

    public void noTouchPortrait() {
        // Clears any touch listener on the root layout.
        relative.setOnTouchListener(null);
    }

    public void restart() {

        // Removes the second-slot fragment and pauses it directly, because the removal commit only
        // runs later.
        SingleCameraFragment1 singleCameraFragment1 = (SingleCameraFragment1) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragment1);


        if (singleCameraFragment1 != null) {
            getFragmentManager().beginTransaction().remove(singleCameraFragment1).commit();
            singleCameraFragment1.onPause();

        }
        // Drops the photo editor, if present, from the portrait edit slot.
        EditSinglePhoto edit = (EditSinglePhoto) getFragmentManager()
                .findFragmentById(R.id.fragment_camera_single);
        if (edit != null) {
            getFragmentManager().beginTransaction().remove(edit).commit();

        }
        // Puts a new preview in the portrait slot.
        SingleCameraFragment singleCameraFragment = new SingleCameraFragment();

        getFragmentManager().beginTransaction().replace(R.id.SingleCameraFragment, singleCameraFragment)
                .commit();
        // Because commit() has not run yet, this lookup sees the slot as it was before the replace
        // above, not the new fragment.
        SingleCameraFragment singleCameraFragment2 = (SingleCameraFragment) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragment);
        if (singleCameraFragment2 != null) {
            singleCameraFragment2.onResume();
        }


    }

    public void restartLand() {

        // Landscape mirror of restart, using the SingleCameraFragment11, fragment_camera_landscape
        // and SingleCameraFragmentt slots.
        SingleCameraFragment1 singleCameraFragment1 = (SingleCameraFragment1) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragment11);


        if (singleCameraFragment1 != null) {
            getFragmentManager().beginTransaction().remove(singleCameraFragment1).commit();
            singleCameraFragment1.onPause();

        }
        EditSinglePhoto edit = (EditSinglePhoto) getFragmentManager()
                .findFragmentById(R.id.fragment_camera_landscape);
        if (edit != null) {
            getFragmentManager().beginTransaction().remove(edit).commit();

        }
        SingleCameraFragment singleCameraFragment = new SingleCameraFragment();

        // The same pending-commit timing as in restart applies to the lookup just after this.
        getFragmentManager().beginTransaction().replace(R.id.SingleCameraFragmentt, singleCameraFragment)
                .commit();
        SingleCameraFragment singleCameraFragment2 = (SingleCameraFragment) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragmentt);
        if (singleCameraFragment2 != null) {
            singleCameraFragment2.onResume();
        }


    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onResume() {
        super.onResume();

        Utils.build(this.getWindow());

        // Capture is enabled again on every resume.
        Global.button.setEnabled(true);

        // Pairs with onCreate: if onCreate hid frameImage, it is shown again here and the flag is
        // cleared, so this happens only once.
        if (Global.isfragment) {
            Global.frameImage.setVisibility(View.VISIBLE);
            Global.isfragment = false;
        }


        // Landscape fragments are resumed here directly; the portrait ones follow in the delayed
        // step below.
        SingleCameraFragment singleCameraFragment = (SingleCameraFragment) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragmentt);
        if (singleCameraFragment != null) {
            singleCameraFragment.onResume();

        }

        SingleCameraFragment1 singleCameraFragment1 = (SingleCameraFragment1) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragment11);
        if (singleCameraFragment1 != null) {
            singleCameraFragment1.onResume();

        }

        // Portrait fragments are resumed, and the orientation listener re-added, 300 ms after
        // onResume. The landscape fragments above resume immediately. onPause removes the same
        // listener, and drops this step if it has not run yet.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                SingleCameraFragment singleCameraFragment = (SingleCameraFragment) getFragmentManager()
                        .findFragmentById(R.id.SingleCameraFragment);
                if (singleCameraFragment != null) {
                    singleCameraFragment.onResume();

                }

                SingleCameraFragment1 singleCameraFragment1 = (SingleCameraFragment1) getFragmentManager()
                        .findFragmentById(R.id.SingleCameraFragment1);
                if (singleCameraFragment1 != null) {
                    singleCameraFragment1.onResume();

                }
                // Re-registers for orientation changes; onPause and onDestroy remove the listener.
                SensorOrientationChangeNotifier.getInstance().addListener(SingleCamGL.this);

            }
        }, 300);

    }


    void complain(String message) {
        // Logs the message at error level under this class's tag.
        Log.e(TAG, "**** TrivialDrive Error: " + message);
    }

    void alert(String message) {
        // The neutral OK button has no listener, so pressing it only dismisses the dialog.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the snapshot-permission result is handled; results for any other request code are
        // ignored.
        if (requestCode == REQUEST_ID) {
            SnapshotManager.INSTANCE.onActivityResult(resultCode, data);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // FIRSTRUN defaults to true, so the tutorial shows the first time a snapshot result
            // arrives and is never shown again once the flag is stored as false.
            if (preferences.getBoolean("FIRSTRUN", true)) {

                afterfirstInstall();

                // apply() updates the stored value in memory at once and writes it to disk in the
                // background.
                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("FIRSTRUN", false);
                edit.apply();


            }
        }
    }


    private void updateUI() {
        Global.mToggleFlash.setVisibility(View.VISIBLE);

        // Only the flash icon changes here.
        switch (mFlashMode) {
            case FLASH_ON:
                Global.mToggleFlash.setImageResource(R.drawable.flashonn);
                break;
            case FLASH_OFF:
                Global.mToggleFlash.setImageResource(R.drawable.flashofff);
                break;
            // Any value other than the two modes shows the flash-off icon.
            default:
                Global.mToggleFlash.setImageResource(R.drawable.flashofff);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // check if left drawer is opened
        if (mDrawer.isDrawerOpen(Gravity.START)) {
            // An open start drawer takes the back press and the activity stays.
            mDrawer.closeDrawer(Gravity.START);
        } else {
            // Otherwise the default back handling runs, and the task is then sent to the
            // background.
            super.onBackPressed();
            moveTaskToBack(true);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onStop() {
        super.onStop();
        // Forwards onStop to whichever of the four preview slots is occupied; empty slots are
        // skipped.
        SingleCameraFragment singleCameraFragment = (SingleCameraFragment) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragment);
        if (singleCameraFragment != null) {
            singleCameraFragment.onStop();

        }

        SingleCameraFragment1 singleCameraFragment1 = (SingleCameraFragment1) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragment1);
        if (singleCameraFragment1 != null) {
            singleCameraFragment1.onStop();

        }
        SingleCameraFragment singleCameraFragment2 = (SingleCameraFragment) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragmentt);
        if (singleCameraFragment2 != null) {
            singleCameraFragment2.onStop();

        }

        SingleCameraFragment1 singleCameraFragment3 = (SingleCameraFragment1) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragment11);
        if (singleCameraFragment3 != null) {
            singleCameraFragment3.onStop();

        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onPause() {
        super.onPause();


        // Pauses the fragments in every occupied slot, portrait and landscape alike.
        SingleCameraFragment singleCameraFragment = (SingleCameraFragment) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragment);
        if (singleCameraFragment != null) {
            singleCameraFragment.onPause();

        }

        SingleCameraFragment1 singleCameraFragment1 = (SingleCameraFragment1) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragment1);
        if (singleCameraFragment1 != null) {
            singleCameraFragment1.onPause();

        }
        SingleCameraFragment singleCameraFragment2 = (SingleCameraFragment) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragmentt);
        if (singleCameraFragment2 != null) {
            singleCameraFragment2.onPause();

        }

        SingleCameraFragment1 singleCameraFragment3 = (SingleCameraFragment1) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragment11);
        if (singleCameraFragment3 != null) {
            singleCameraFragment3.onPause();

        }
        // Pairs with the listener added in onResume's delayed step.
        SensorOrientationChangeNotifier.getInstance().remove(this);
        if (mHandler != null) {
            // A null token removes every pending message and runnable on this handler.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * No action is taken on orientation reports, even though the activity registers for them.
     */
    @Override
    public void onOrientationChange(int deviceOrientation) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    public static void setMargins(View v, int l, int t, int r, int b) {
        // Views whose layout params carry no margins are left untouched.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            // Asks for a new layout so the changed margins take effect.
            v.requestLayout();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cancel:
                onCancel();
                break;
            case R.id.cancel1:
                onCancel();
                break;

            case R.id.change_flash_mode_button:
                // Steps the mode and wraps: FLASH_OFF (1) becomes 2, which is FLASH_ON; FLASH_ON
                // (2) becomes 3, which is above FLASH_ON and so goes back to FLASH_OFF.
                mFlashMode++;
                if (mFlashMode > FLASH_ON) {
                    mFlashMode = FLASH_OFF;
                }
                Log.d(TAG, "changeFlashMode: " + mFlashMode);
                updateUI();
                break;

            case R.id.landscape:
                // Global.hasBeenClicked false means the screen is in portrait, so this branch
                // switches into landscape.
                if (!Global.hasBeenClicked) {
                    Global.isClicked2 = false;
                    Global.isLand = true;
                    // The landscape button's icon turns 90 degrees while landscape is on and back
                    // to 0 when it is left.
                    Global.landscapeBtn.animate().
                            rotation(90);

                    // Every portrait fragment, preview, second slot and editor, is removed before
                    // the landscape preview is added, and each preview is also paused directly.
                    SingleCameraFragment singleCameraFragmentlandbefore = (SingleCameraFragment) getFragmentManager()
                            .findFragmentById(R.id.SingleCameraFragment);

                    SingleCameraFragment1 singleCameraFragment1before = (SingleCameraFragment1) getFragmentManager()
                            .findFragmentById(R.id.SingleCameraFragment1);

                    EditSinglePhoto edit = (EditSinglePhoto) getFragmentManager()
                            .findFragmentById(R.id.fragment_camera_single);

                    if (edit != null) {
                        getFragmentManager().beginTransaction().remove(edit).commit();

                    }

                    if (singleCameraFragmentlandbefore != null) {
                        getFragmentManager().beginTransaction().remove(singleCameraFragmentlandbefore).commit();
                        singleCameraFragmentlandbefore.onPause();

                    }

                    if (singleCameraFragment1before != null) {
                        getFragmentManager().beginTransaction().remove(singleCameraFragment1before).commit();
                        singleCameraFragment1before.onPause();

                    }

                    // Swaps the containers only if the portrait one is showing, so a repeated call
                    // does not flip them back.
                    if (relativeLayout1.getVisibility() == View.VISIBLE) {

                        relativeLayout1.setVisibility(View.INVISIBLE);
                        relativeLayout2.setVisibility(View.VISIBLE);

                    }

                    // Starts the landscape preview in SingleCameraFragmentt, the slot landSnapshot
                    // captures from.
                    SingleCameraFragment singleCameraFragmentland = new SingleCameraFragment();

                    getFragmentManager().beginTransaction().replace(R.id.SingleCameraFragmentt, singleCameraFragmentland)
                            .commit();
                }
                // sta disattivando landscape
                else {
                    Global.isLandshot = false;
                    Global.isClicked1 = false;
                    Global.isLand = false;
                    Global.landscapeBtn.animate().
                            rotation(0);

                    // Shows the portrait container again if the landscape one is showing.
                    if (relativeLayout2.getVisibility() == View.VISIBLE) {

                        relativeLayout2.setVisibility(View.INVISIBLE);
                        relativeLayout1.setVisibility(View.VISIBLE);

                    }


                    EditSinglePhoto edit = (EditSinglePhoto) getFragmentManager()
                            .findFragmentById(R.id.fragment_camera_landscape);

                    if (edit != null) {
                        getFragmentManager().beginTransaction().remove(edit).commit();

                    }

                    // frameImage, which the landscape swipe can show, is hidden on leaving
                    // landscape.
                    if (Global.frameImage.getVisibility() == View.VISIBLE) {
                        Global.frameImage.setVisibility(View.GONE);

                    }

                    // Both landscape fragments are removed and paused before the portrait preview
                    // returns.
                    SingleCameraFragment singleCameraFragmentlandbefore = (SingleCameraFragment) getFragmentManager()
                            .findFragmentById(R.id.SingleCameraFragmentt);

                    SingleCameraFragment1 singleCameraFragment1before = (SingleCameraFragment1) getFragmentManager()
                            .findFragmentById(R.id.SingleCameraFragment11);

                    if (singleCameraFragmentlandbefore != null) {
                        getFragmentManager().beginTransaction().remove(singleCameraFragmentlandbefore).commit();
                        singleCameraFragmentlandbefore.onPause();

                    }

                    if (singleCameraFragment1before != null) {
                        getFragmentManager().beginTransaction().remove(singleCameraFragment1before).commit();
                        singleCameraFragment1before.onPause();

                    }

                    // Puts a new preview back in the portrait slot, as onCreate did.
                    SingleCameraFragment singleCameraFragmentnoland = new SingleCameraFragment();

                    getFragmentManager().beginTransaction().replace(R.id.SingleCameraFragment, singleCameraFragmentnoland)
                            .commit();
                }


                // Flipped after either branch, so each press alternates between entering and
                // leaving landscape.
                Global.hasBeenClicked = !Global.hasBeenClicked;
                break;

            case R.id.save_photo:
                onSave();
                break;

            case R.id.save_photo1:
                onSave();
                break;

            case R.id.share:
                onShare();
                break;

            case R.id.share1:
                onShare();
                break;

            case R.id.rotate:
                onRotate();
                break;

            case R.id.rotate1:
                onRotate();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // myBroadCastReciever is not assigned in this class, so the null check skips its
        // unregister.
        if (nReceiver != null)
            unregisterReceiver(nReceiver);

        if (myBroadCastReciever != null)
            unregisterReceiver(myBroadCastReciever);

        SensorOrientationChangeNotifier.getInstance().remove(this);

        SingleCameraFragment singleCameraFragment = (SingleCameraFragment) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragment);

        SingleCameraFragment1 singleCameraFragment1 = (SingleCameraFragment1) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragment1);


        // Removes and destroys the two portrait fragments only when both are present.
        if (singleCameraFragment != null && singleCameraFragment1 != null) {
            // The state is saved by now, so the removals may not keep it.
            getFragmentManager().beginTransaction().remove(singleCameraFragment).commitAllowingStateLoss();
            getFragmentManager().beginTransaction().remove(singleCameraFragment1).commitAllowingStateLoss();
            singleCameraFragment.onDestroy();
            singleCameraFragment1.onDestroy();

        }

    }

    public void flashOn() {

        // Sets flash on for the portrait and landscape previews, whichever are present.
        SingleCameraFragment portraitCameraFragment = (SingleCameraFragment) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragment);

        if (portraitCameraFragment != null) {
            portraitCameraFragment.setFlashModeOn();

        }

        SingleCameraFragment singleCameraFragment = (SingleCameraFragment) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragmentt);
        if (singleCameraFragment != null) {
            singleCameraFragment.setFlashModeOn();

        }

    }

    public void flashoff() {


        // Sets flash off for the portrait and landscape previews, whichever are present.
        SingleCameraFragment portraitCameraFragment = (SingleCameraFragment) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragment);

        if (portraitCameraFragment != null) {
            portraitCameraFragment.setFlashModeOff();

        }
        SingleCameraFragment singleCameraFragment = (SingleCameraFragment) getFragmentManager()
                .findFragmentById(R.id.SingleCameraFragmentt);
        if (singleCameraFragment != null) {
            singleCameraFragment.setFlashModeOff();

        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Immersive sticky mode: bars the user swipes in hide again by themselves, and the flags
        // are set again whenever focus returns.
        if (hasFocus) {

            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    public void fullScreen() {


        // On LOLLIPOP and older only the window flag is set; newer versions use system UI flags
        // and also hide the action bar.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

            getWindow().getDecorView().setSystemUiVisibility(uiOptions);

            // The framework action bar; it may be null, in which case there is nothing to hide.
            ActionBar actionBar = getActionBar();

            if (actionBar != null) {
                actionBar.hide();
            }


        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {

        Log.d(TAG, "rotateBitmap: " + orientation);


        Matrix matrix = new Matrix();

        // Positive degrees rotate clockwise.
        matrix.postRotate(orientation);

        // With a matrix, createBitmap sizes the result to the rotated bounds: a 4000x3000 bitmap
        // turned 90 degrees becomes 3000x4000. The true argument filters the result.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);


        return bitmap;

    }

    /**
     * Raw AsyncTask: doInBackground fixes the orientation of the image file, and onPostExecute
     * does nothing beyond the default.
     */
    private final class RotateBitmapTask extends AsyncTask {

        /**
         * The JPEG that is read and then overwritten in place.
         */
        File tempFile;

        /**
         * When false, no EXIF correction is made and the file is only decoded and re-encoded.
         */
        boolean fromCamera;

        boolean frontFacing;

        private RotateBitmapTask(File tempFile, Boolean fromCamera, Boolean frontFacing) {

            this.tempFile = tempFile;

            this.fromCamera = fromCamera;

            this.frontFacing = frontFacing;

        }

        @Override
        protected Object doInBackground(Object[] params) {

            Log.d(TAG, "RotateBitmapTask: doInBackground");


            try {


                // Decodes the full file into memory before any rotation.
                Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
                if (fromCamera) {
                    ExifInterface ei = new ExifInterface(tempFile.getAbsolutePath());

                    Log.d("EXIF value", ei.getAttribute(ExifInterface.TAG_ORIENTATION));
                    // Standard EXIF codes: ROTATE_90 (6) turns the image 90 degrees, ROTATE_270
                    // (8) 270 degrees and ROTATE_180 (3) 180 degrees.
                    if (ei.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase(String.valueOf(ExifInterface.ORIENTATION_ROTATE_90))) {
                        bitmap = rotateBitmap(bitmap, 90);
                    } else if (ei.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase(String.valueOf(ExifInterface.ORIENTATION_ROTATE_270))) {
                        bitmap = rotateBitmap(bitmap, 270);
                    } else if (ei.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase(String.valueOf(ExifInterface.ORIENTATION_ROTATE_180))) {
                        bitmap = rotateBitmap(bitmap, 180);
                    } else if (ei.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase(String.valueOf(ExifInterface.ORIENTATION_UNDEFINED))) {
                        // UNDEFINED (0) is also turned 90 degrees; any other value, such as NORMAL
                        // (1), leaves the image as it is.
                        bitmap = rotateBitmap(bitmap, 90);
                    }

                }
                // The re-encoded image replaces the original bytes in the same file.
                writeBitmapToFile(bitmap, tempFile);

            } catch (Exception e) {

                // Any failure while decoding, reading EXIF or rotating ends here, and the file
                // then keeps the bytes the capture callback wrote.
                Log.e(TAG, "RotateBitmapTask failed:  " + e.getMessage());

            }

            return null;

        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);


        }

    }

    private void writeBitmapToFile(Bitmap bitmap, File f) {

        // With no target file nothing is written.
        if (f == null) {
            return;
        }

        FileOutputStream fileOutputStream = null;

        try {

            fileOutputStream = new FileOutputStream(f);

            // Re-encodes at JPEG quality 100, overwriting whatever the file held before.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

            fileOutputStream.close();

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (fileOutputStream != null)

                try {

                    fileOutputStream.close();

                } catch (IOException e) {

                    Log.e(TAG, "writeBitmapToFile - IOException: " + e.getMessage());

                }

        }
    }

    /**
     * Registered in onCreate for its custom action; onReceive does nothing.
     */
    class NotificationReceiver extends BroadcastReceiver {

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * Shows the two-step first-run overlay. isClicked records which step is visible: false is step
     * one, true is step two.
     */
    private void afterfirstInstall() {

        relativeLayout = findViewById(R.id.relativeFirsttime);

        relativeLayout.setVisibility(View.VISIBLE);
        secondTextView = findViewById(R.id.swiperighttext);
        firstTextView = findViewById(R.id.swipeuptext);
        next = findViewById(R.id.next);
        previous = findViewById(R.id.previous);
        movetouch1 = findViewById(R.id.movetouch1);
        next.setVisibility(View.VISIBLE);


        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // From step one, next shows step two's text, the back button and the animated
                // touch hint; from step two it hides the whole overlay.
                if (!isClicked) {
                    firstTextView.setVisibility(View.GONE);
                    previous.setVisibility(View.VISIBLE);
                    movetouch1.setVisibility(View.VISIBLE);
                    secondTextView.setVisibility(View.VISIBLE);
                    // Slides the hint right by 10% of the parent's width over 1000 ms and back
                    // again, repeating forever, so one full back-and-forth cycle takes two
                    // seconds.
                    TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.1f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
                    anim.setDuration(1000);
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setInterpolator(new LinearInterpolator());
                    movetouch1.setAnimation(anim);

                } else {
                    // clearAnimation stops the repeating slide before the hint is hidden.
                    movetouch1.clearAnimation();
                    movetouch1.setVisibility(View.GONE);
                    secondTextView.setVisibility(View.GONE);
                    previous.setVisibility(View.GONE);
                    relativeLayout.setVisibility(View.GONE);
                    next.setVisibility(View.GONE);
                }

                isClicked = !isClicked;

            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // previous acts only on step two, returning to step one's text; on step one it
                // does nothing.
                if (isClicked) {
                    isClicked = !isClicked;

                    movetouch1.clearAnimation();
                    firstTextView.setVisibility(View.VISIBLE);
                    movetouch1.setVisibility(View.INVISIBLE);
                    secondTextView.setVisibility(View.INVISIBLE);
                    previous.setVisibility(View.INVISIBLE);
                }


            }
        });

    }

    /**
     * Declared but not registered in this class; onReceive does nothing.
     */
    public class MyBroadCastReciever extends BroadcastReceiver {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceive(Context context, Intent intent) {


        }
    }

    private void cleaner() {
        // Targets the DualCamm scratch folder holding the capture files.
        cleaner(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DualCamm/"));
    }

    /**
     * Empties dir, each subfolder the same way before deleting it.
     */
    private void cleaner(File dir) {
        File[] listFiles = dir.listFiles();

        // listFiles returns null when the path is not a folder or cannot be read, and the method
        // then does nothing.
        if (listFiles == null) {
            return;
        }

        // dir itself is never deleted, only its contents.
        for (File file : listFiles) {
            if (file.isFile()) {
                if (file.delete()) {
                    file.delete();
                }
            } else {
                // elemento cartella o altro
                cleaner(file);
                // A subfolder is deleted only if the recursive call left it empty.
                if (file.listFiles() == null) {
                } else {

                    if (file.listFiles().length == 0)
                        if (file.delete()) {
                            file.delete();
                        }
                }
            }

        }
    }


    private void Share() {

        // Shared as a JPEG through the system chooser.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // Uri.fromFile gives file-scheme URIs for the three scratch captures.
        portraituri = Uri.fromFile(file);
        land90uri = Uri.fromFile(fileright);
        land270uri = Uri.fromFile(fileleft);

        shareIntent.setType("image/jpeg");

        // A turned photo (hasBeenClicked) shares the portrait file whatever its side; unturned, a
        // right tilt shares the right file and a left tilt the left one; otherwise the portrait
        // file is shared only when Global.isPortrait is set, and if no case matches the chooser
        // opens without a stream.
        if ((Global.isRight & hasBeenClicked)) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, portraituri);
        } else if ((Global.isLeft & hasBeenClicked)) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, portraituri);
        } else if ((Global.isRight & !hasBeenClicked)) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, land90uri);
        } else if ((Global.isLeft & !hasBeenClicked)) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, land270uri);
        } else if (Global.isPortrait) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, portraituri);
        }

        // The chooser opens even when no stream was attached.
        startActivity(Intent.createChooser(shareIntent, "Share"));


    }

    private void turn(int froma, int fromb, int frompostion, int toposition, int fromhead, int fromup) {
        AnimationSet animationSet;
        // Rotates from froma to fromb degrees around the photo view's centre, in pixels.
        RotateAnimation rotateAnimation = new RotateAnimation(froma, fromb, Global.photoImageView.getWidth() / 2, Global.photoImageView.getHeight() / 2);
        // Scales each axis from its first value to its second around the view's centre: for
        // example 1 to 2 doubles the size, and 2 to 1 shrinks it back.
        Animation animation = new ScaleAnimation(
                frompostion, toposition,
                fromhead, fromup,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        // true makes both animations share one interpolator; the set runs for 300 ms and holds its
        // final state because fillAfter is set.
        animationSet = new AnimationSet(true);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(animation);

        animationSet.setDuration(300);
        animationSet.setFillAfter(true);
        animationSet.start();
        Global.photoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Starting the set on the view is what plays it, from its beginning.
        Global.photoImageView.startAnimation(animationSet);
    }

    private void initUI() {
        // Restores the normal bottom bar and hides the side bar used while the photo is turned.
        Global.linearLayoutbottom.setVisibility(View.VISIBLE);
        Global.linearLayoutlandscape.setVisibility(View.INVISIBLE);

    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initLandscape() {

        // A bar 100 dp wide and as tall as its parent.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(dpToPx(100), RelativeLayout.LayoutParams.MATCH_PARENT);
        // For parent rules any nonzero value turns the rule on, so passing the view's id works
        // like RelativeLayout.TRUE; this bar sits at the top-start corner without rotation.
        layout.addRule(RelativeLayout.ALIGN_PARENT_TOP, Global.linearLayoutlandscape.getId());
        layout.addRule(RelativeLayout.ALIGN_PARENT_START, Global.linearLayoutlandscape.getId());
        Global.linearLayoutlandscape.setLayoutParams(layout);
        Global.linearLayoutlandscape.setRotation(0);

        // Swaps the bars only when the bottom bar exists.
        if (Global.linearLayoutbottom != null) {
            Global.linearLayoutbottom.setVisibility(View.INVISIBLE);
            Global.linearLayoutlandscape.setVisibility(View.VISIBLE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Scales by the horizontal physical dpi rather than the density bucket: with an xdpi of
        // 320, 100 dp becomes 200 px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initLandscape90() {

        // Same as initLandscape, except the bar is aligned to the end edge.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(dpToPx(100), RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addRule(RelativeLayout.ALIGN_PARENT_TOP, Global.linearLayoutlandscape.getId());
        layout.addRule(RelativeLayout.ALIGN_PARENT_END, Global.linearLayoutlandscape.getId());
            /*Adjust the linearlayoutbutton so that is placed along the right side of the screen when the button is selected the camera is in landscape mode*/
        Global.linearLayoutlandscape.setLayoutParams(layout);
        // Turned 180 degrees, so the bar's contents read the other way round from those of the
        // start-side bar.
        Global.linearLayoutlandscape.setRotation(180);

        if (Global.linearLayoutbottom != null) {
            Global.linearLayoutbottom.setVisibility(View.INVISIBLE);
            Global.linearLayoutlandscape.setVisibility(View.VISIBLE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCancel() {
        // Empties the scratch capture folder first.
        cleaner();
        if (Global.photoImageView != null) {
            Global.photoImageView.setImageBitmap(null);
            Global.photoImageView.destroyDrawingCache();
        }
        // frameImage is hidden, then shown again only if Global.isfragment is still set, which
        // also clears that flag.
        if (Global.frameImage.getVisibility() == View.VISIBLE) {
            Global.frameImage.setVisibility(View.INVISIBLE);

        }

        Global.isClicked = false;

        // Same isfragment hand-off as in onResume.
        if (Global.isfragment) {
            Global.frameImage.setVisibility(View.VISIBLE);
            Global.isfragment = false;
        }

        Global.relativephoto.setVisibility(View.INVISIBLE);

        // Global.isLand picks which set of slots to rebuild, matching the mode the photo was taken
        // in.
        if (!Global.isLand) {
            restart();
        } else {

            restartLand();

        }

        // Undoes the button rotations set by onRotate.
        save.setRotation(0.0f);
        Global.rotate.setRotation(0.0f);
        share.setRotation(0.0f);
        cancel.setRotation(0.0f);
    }


    public void onShare() {

        // Share does all the work.
        Share();


    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRotate() {
        // Only a left or right tilt can turn the photo; with neither flag set, the button does
        // nothing.
        if (Global.isLeft) {
            if (!hasBeenClicked) {
                // Left tilt: turns 90 degrees and doubles the size, moves the buttons to the side
                // bar and rotates them 90; the next press reverses each step.
                turn(0, 90, 1, 2, 1, 2);
                initLandscape();

                save.setRotation(90.0f);
                Global.rotate.setRotation(90.0f);
                share.setRotation(90.0f);
                cancel.setRotation(90.0f);


            } else {
                turn(90, 0, 2, 1, 2, 1);
                initUI();

                save.setRotation(0.0f);
                Global.rotate.setRotation(0.0f);
                share.setRotation(0.0f);
                cancel.setRotation(0.0f);

            }

            // Flipped after each turn, so the next press undoes this one; Share and onSave read it
            // to pick a file.
            hasBeenClicked = !hasBeenClicked;

        } else if (Global.isRight) {
            if (!hasBeenClicked) {
                // Right tilt: the same as left, but turning -90 degrees, using the end-side bar
                // and rotating the buttons to 270.
                turn(0, -90, 1, 2, 1, 2);
                initLandscape90();

                save.setRotation(270.0f);
                Global.rotate.setRotation(270.0f);
                share.setRotation(270.0f);
                cancel.setRotation(270.0f);

            } else {
                turn(-90, 0, 2, 1, 2, 1);
                initUI();

                save.setRotation(0.0f);
                Global.rotate.setRotation(0.0f);
                share.setRotation(0.0f);
                cancel.setRotation(0.0f);
            }

            hasBeenClicked = !hasBeenClicked;
        }
    }

    public void onSave() {

        InputStream in = null;
        OutputStream out = null;

        // One timestamp names both the copy and the file passed to the media scanner, so the two
        // paths always match.
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = df.format(date);


        // Saved copies go to a DualCamera folder, separate from the DualCamm scratch folder that
        // onCancel empties.
        File root = new File(Environment.getExternalStorageDirectory() + "/DualCamera");

        boolean rootExists = root.exists();
        if (!rootExists) {
            rootExists = root.mkdirs();
        }

        // If the scratch portrait capture is missing, no copy is made, yet the code below still
        // runs.
        if (rootExists) {
            File file = new File(Environment.getExternalStorageDirectory() + "/DualCamm/myscreen.jpg");
            File newfile = new File(Environment.getExternalStorageDirectory() + "/DualCamera" + "/IMG_" + timeStamp + ".jpg");
            if (file.exists()) {

                try {
                    portraituri = Uri.fromFile(file);
                    land90uri = Uri.fromFile(fileright);
                    land270uri = Uri.fromFile(fileleft);
                    // Chooses the source with the same tilt and turn rules as Share.
                    if ((Global.isRight & hasBeenClicked)) {
                        in = new FileInputStream(file);
                    } else if ((Global.isLeft & hasBeenClicked)) {
                        in = new FileInputStream(file);
                    } else if ((Global.isRight & !hasBeenClicked)) {
                        in = new FileInputStream(fileright);
                    } else if ((Global.isLeft & !hasBeenClicked)) {
                        in = new FileInputStream(fileleft);
                    } else {
                        // Portrait, or no tilt matched: the default capture.
                        in = new FileInputStream(file);
                    }
                    out = new FileOutputStream(newfile);

                    // Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } catch (IOException e) {

                    e.printStackTrace();
                    // Nothing was saved: no "Saved", and the captures and panel stay.
                    return;
                } finally {
                    // Each stream is closed separately, so a failure closing one does not skip the
                    // other.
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

            }

        } else {
            // DualCamera could not be made: nothing is saved.
            return;
        }

        // Runs after the copy block, so the scan and the "Saved" toast happen even when the source
        // file was missing.
        MediaScannerConnection.scanFile(SingleCamGL.this, new String[]{new File(Environment.getExternalStorageDirectory() + "/DualCamera" + "/IMG_" + timeStamp + ".jpg").getPath()}, new String[]{"image/jpeg"}, null);
        // Confirms the save to the user.
        Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
        // Saved: the panel closes and the camera comes back, as on Cancel.
        onCancel();
        // Runs after onCancel, so frameImage ends up hidden even if onCancel showed it again
        // because of Global.isfragment.
        Global.frameImage.setVisibility(View.INVISIBLE);
    }

}
