/*
 * Puts the screen's views into the static Global fields that the shutter listener and the camera
 * fragments read, binds RecordService and asks for snapshot permission. Two request codes come
 * back through onActivityResult. Recording goes from startRec to the user prompt, then to
 * onActivityResult, then to the bound service. The review panel's two button sets both go through
 * onClick to save, share, rotate and cancel. Save and share pick one of three capture files from
 * Global.isRight, isLeft and isPortrait together with the local hasBeenClicked rotation flag.
 */
package beltabex.otherdevices;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import beltabex.JointClassesUtils.Global;
import beltabex.JointClassesUtils.RecordService;
import beltabex.JointClassesUtils.SensorOrientationChangeNotifier;
import beltabex.JointClassesUtils.SnapshotManager;
import beltabex.otherdevices.Utils.CameraFragment;
import beltabex.otherdevices.Utils.CameraFragment1;
import beltabex.otherdevices.Utils.ExternalOnTouchListener;
import beltabex.samsung.R;
import beltabex.samsung.Utils.Utils;

/**
 * Dual-camera screen for every phone not listed in InitActivity: the back camera (CameraFragment)
 * and the front camera (CameraFragment1) side by side, or the front one as a small window after
 * the landscape button. Shutter, recording and the review panel work as in SamsungDual.
 */
public class DualCamGL extends AppCompatActivity implements View.OnClickListener,
        SensorOrientationChangeNotifier.Listener {

    /**
     * Both codes are matched only in onActivityResult; they must differ so the snapshot answer and
     * the screen-capture answer can be told apart.
     */
    private static final int REQUEST_ID = 1;
    private static final int RECORD_REQUEST_CODE = 100;
    /**
     * flashMode() steps through these values in order, so they must stay consecutive with
     * FLASH_OFF the lowest.
     */
    public static final int FLASH_OFF = 1;
    public static final int FLASH_ON = 2;

    /**
     * Static like the other screens, so the flash mode carries over to later instances.
     */
    public static int mFlashMode = FLASH_OFF;

    /**
     * Builds the screen-capture prompt in startRec and turns its granted result into a
     * MediaProjection.
     */
    MediaProjectionManager projectionManager;
    /**
     * Null until onServiceConnected runs, which happens after bindService returns and not inside
     * onCreate.
     */
    RecordService recordService;
    private MediaProjection mediaProjection;

    /**
     * Only the back fragment is kept, because flashOn and flashOff act on it alone.
     */
    private CameraFragment cameraFragment;
    private FrameLayout cameraBack, cameraFront;
    /**
     * The layout's own params, saved before any change so sideBySide can put both previews back.
     */
    private RelativeLayout.LayoutParams backParams, frontParams;

    /**
     * Screen size in pixels at creation; smallLayout sizes the front window from it.
     */
    int height;
    int width;

    Button cancel, save, share;
    /**
     * Fixed paths under DualCamm for the upright, right-tilted and left-tilted captures that Share
     * and onSave choose from.
     */
    File file, fileright, fileleft;
    Uri portraituri, land90uri, land270uri;

    /**
     * Tracks whether onRotate has turned the review image; it is separate from
     * Global.hasBeenClicked, which belongs to the landscape layout button.
     */
    private boolean hasBeenClicked;

    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The service then records at the real screen size and density instead of its 720 by
            // 1080 default.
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

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        // The answer arrives in onActivityResult under REQUEST_ID.
        SnapshotManager.INSTANCE.requestSnapshotPermission(this, REQUEST_ID);

        setContentView(R.layout.activity_main_dual);

        // One transaction puts both previews in place; commit runs it later, so the fragments are
        // not yet attached while onCreate continues.
        cameraFragment = new CameraFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.camera_back, cameraFragment)
                .replace(R.id.camera_front, new CameraFragment1())
                .commit();

        cameraBack = findViewById(R.id.camera_back);
        cameraFront = findViewById(R.id.camera_front);
        // These casts mean both containers must sit directly inside a RelativeLayout in
        // activity_main_dual.
        backParams = (RelativeLayout.LayoutParams) cameraBack.getLayoutParams();
        frontParams = (RelativeLayout.LayoutParams) cameraFront.getLayoutParams();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;

        // BIND_AUTO_CREATE creates the service if needed; the binding lasts until unbindService in
        // onDestroy.
        bindService(new Intent(DualCamGL.this,
                RecordService.class), connection, BIND_AUTO_CREATE);

        Global.button = findViewById(R.id.start_record);
        // The shutter's touch handling is given to ExternalOnTouchListener, which receives this
        // activity.
        Global.button.setOnTouchListener(new ExternalOnTouchListener(this));

        Global.mToggleFlash = findViewById(R.id.change_flash_mode_button);
        Global.mToggleFlash.setOnClickListener(this);

        // A new screen starts side by side, so the landscape toggle starts unpressed.
        Global.hasBeenClicked = false;
        // onClick flips hasBeenClicked1 together with hasBeenClicked, so both start false
        // together.
        Global.hasBeenClicked1 = false;
        Global.landscapeBtn = findViewById(R.id.landscape);
        Global.landscapeBtn.setOnClickListener(this);

        Global.blackView = findViewById(R.id.view);
        Global.frameImage = findViewById(R.id.frameimage);

        Global.relativephoto = findViewById(R.id.relativeLayoutphoto);
        Global.photoImageView = findViewById(R.id.photo);

        // Only the paths are built here; onSave checks that the upright file exists before it
        // copies anything.
        fileright = new File(Environment.getExternalStorageDirectory() + "/DualCamm/myscreenright.jpg");
        fileleft = new File(Environment.getExternalStorageDirectory() + "/DualCamm/myscreenleft.jpg");
        file = new File(Environment.getExternalStorageDirectory() + "/DualCamm/myscreen.jpg");

        Global.linearLayoutlandscape = findViewById(R.id.linearlayoutlandscape);
        Global.linearLayoutbottom = findViewById(R.id.linearlayoutbottom);

        // The suffixed buttons and the plain ones below go to the same cases in onClick.
        findViewById(R.id.save_photo1).setOnClickListener(this);
        findViewById(R.id.share1).setOnClickListener(this);
        findViewById(R.id.rotate1).setOnClickListener(this);
        findViewById(R.id.cancel1).setOnClickListener(this);

        save = findViewById(R.id.save_photo);
        save.setOnClickListener(this);
        share = findViewById(R.id.share);
        share.setOnClickListener(this);
        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        Global.rotate = findViewById(R.id.rotate);
        Global.rotate.setOnClickListener(this);

        // Shows the icon and tag for the static mFlashMode, which may hold a value from an earlier
        // instance.
        updateUI();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onResume() {
        super.onResume();
        Utils.build(getWindow());
        // Enables the shutter again each time the screen returns to the foreground.
        Global.button.setEnabled(true);
        // Registered only while resumed and removed in onPause, so the singleton holds no
        // reference to a paused screen; addListener ignores a repeated add.
        SensorOrientationChangeNotifier.getInstance().addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SensorOrientationChangeNotifier.getInstance().remove(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService in onCreate and ends the binding with the activity.
        unbindService(connection);
    }

    @Override
    public void onOrientationChange(int orientation) {
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ID:
                // Passed on whole, whatever resultCode is.
                SnapshotManager.INSTANCE.onActivityResult(resultCode, data);
                break;
            case RECORD_REQUEST_CODE:
                // A refused prompt starts no recording.
                if (resultCode != RESULT_OK || data == null) {
                    return;
                }
                // Each recording uses a new projection, because RecordService.stopRecord stops the
                // previous one.
                mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                recordService.setMediaProject(mediaProjection);
                recordService.startRecord();
                break;
        }
    }

    /**
     * The user's answer arrives in onActivityResult under RECORD_REQUEST_CODE.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void startRec() {
        // The system shows its screen-capture consent prompt; nothing is recorded until the user
        // accepts it.
        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, RECORD_REQUEST_CODE);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void stopRec() {
        // Stopping when no recording is running does nothing.
        if (recordService.isRunning()) {
            recordService.stopRecord();
        }
    }

    /**
     * Reads the flash state from the button tag that updateUI() sets.
     */
    public void flashOn() {
        // The tag holds the drawable id as an Integer, so the cast unboxes it; only the flash-on
        // icon turns the back camera's flash on.
        if ((int) Global.mToggleFlash.getTag() == R.drawable.flashonn) {
            cameraFragment.flashMode();
        }
    }

    public void flashOff() {
        // Turns the flash off whatever the button shows.
        cameraFragment.offMode();
    }

    private void updateUI() {
        Global.mToggleFlash.setVisibility(View.VISIBLE);
        // Any value other than FLASH_ON shows the off icon, so an out-of-range mode reads as off.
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

    private void flashMode() {
        // From FLASH_OFF (1) the mode goes to FLASH_ON (2); from 2 it reaches 3, which wraps back
        // to 1.
        mFlashMode++;
        if (mFlashMode > FLASH_ON) {
            mFlashMode = FLASH_OFF;
        }
        updateUI();
    }

    /**
     * Back preview full screen, front preview a small window at the top-end corner.
     */
    private void smallLayout() {
        cameraBack.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // On a 1080 by 1920 screen the front window is 360 by 480 pixels, pinned to the top-end
        // corner.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 3, height / 4);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cameraFront.setLayoutParams(params);
    }

    private void sideBySide() {
        // Reapplies the params saved in onCreate rather than building new ones, so the layout
        // returns exactly as the XML set it.
        cameraBack.setLayoutParams(backParams);
        cameraFront.setLayoutParams(frontParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_photo1:
            case R.id.save_photo:
                onSave();
                break;
            case R.id.share1:
            case R.id.share:
                onShare();
                break;
            case R.id.rotate1:
            case R.id.rotate:
                onRotate();
                break;
            case R.id.cancel1:
            case R.id.cancel:
                onCancel();
                break;
            case R.id.change_flash_mode_button:
                flashMode();
                break;
            case R.id.landscape:
                // The black view covers the previews for 150 ms while the layout changes.
                Global.blackView.setVisibility(View.VISIBLE);
                // A false Global.hasBeenClicked means the previews are side by side now, so this
                // press switches to the small window; the flag is flipped only after the layout
                // changes.
                if (!Global.hasBeenClicked) {
                    Global.landscapeBtn.animate().rotation(90f);
                    smallLayout();
                } else {
                    Global.landscapeBtn.animate().rotation(0f);
                    sideBySide();
                }
                // The Handler is created on the main thread here, so the hide step runs on that
                // thread 150 ms later.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Global.blackView.setVisibility(View.INVISIBLE);
                    }
                }, 150);
                Global.hasBeenClicked1 = !Global.hasBeenClicked1;
                Global.hasBeenClicked = !Global.hasBeenClicked;
                break;
        }
    }

    /**
     * Deletes the capture files under DualCamm. If the folder is missing nothing happens.
     */
    private void cleaner() {
        // Deletes every plain file in DualCamm, which includes the three capture images and
        // RecordService's VID_.mp4; subfolders are left alone.
        File[] files = new File(Environment.getExternalStorageDirectory() + "/DualCamm/").listFiles();
        if (files == null) {
            return;
        }
        for (File file2 : files) {
            if (file2.isFile()) {
                file2.delete();
            }
        }
    }

    /**
     * Once the review image has been rotated (hasBeenClicked) the portrait file is used, otherwise
     * the right or left landscape file.
     */
    private void Share() {
        // The branches are tried in order, and & on booleans gives the same result as && here; if
        // no orientation flag is set, the chooser still opens with no image attached.
        Intent share = new Intent(Intent.ACTION_SEND);

        portraituri = Uri.fromFile(file);
        land90uri = Uri.fromFile(fileright);
        land270uri = Uri.fromFile(fileleft);

        share.setType("image/jpeg");

        // Example: a right-tilted capture that has not been rotated skips the first two branches
        // and shares myscreenright.jpg.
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
        // createChooser shows the app list every time instead of using a default app.
        startActivity(Intent.createChooser(share, "Share"));
    }

    private void turn(int fromDegrees, int toDegrees, int fromXScale, int toXScale, int fromYScale, int toYScale) {
        AnimationSet animationSet = new AnimationSet(true);
        // The rotation pivots on the view's centre in absolute pixels, halved with integer
        // division; the scale pivots on the centre too.
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, Animation.ABSOLUTE, Global.photoImageView.getWidth() / 2, Animation.ABSOLUTE, Global.photoImageView.getHeight() / 2);
        Animation animation1 = new ScaleAnimation(fromXScale, toXScale, fromYScale, toYScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // fillAfter keeps the image at its final rotation and scale after the 300 ms run.
        animation1.setFillAfter(true);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(animation1);
        animationSet.setDuration(300);
        animationSet.setFillAfter(true);
        animationSet.start();
        // The scale type is set before the animation starts, so the whole picture fits inside the
        // view.
        Global.photoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Global.photoImageView.startAnimation(animationSet);
    }

    private void initUI() {
        // Goes back to the bottom bar for the upright image.
        Global.linearLayoutbottom.setVisibility(View.VISIBLE);
        Global.linearLayoutlandscape.setVisibility(View.INVISIBLE);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initLandscape() {
        // The side bar is 100 dp wide, sits at the start edge without rotation, and takes the
        // place of the bottom bar.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(100), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, Global.linearLayoutlandscape.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, Global.linearLayoutlandscape.getId());
        Global.linearLayoutlandscape.setLayoutParams(layoutParams);
        Global.linearLayoutlandscape.setRotation(0f);
        Global.linearLayoutbottom.setVisibility(View.INVISIBLE);
        Global.linearLayoutlandscape.setVisibility(View.VISIBLE);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initLandscape90() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(100), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, Global.linearLayoutlandscape.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, Global.linearLayoutlandscape.getId());
        Global.linearLayoutlandscape.setLayoutParams(layoutParams);
        // The same bar at the end side, turned 180° so it reads from the other edge.
        Global.linearLayoutlandscape.setRotation(180f);
        Global.linearLayoutbottom.setVisibility(View.INVISIBLE);
        Global.linearLayoutlandscape.setVisibility(View.VISIBLE);
    }

    /**
     * Uses xdpi, the measured horizontal density, rather than the bucketed densityDpi.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public int dpToPx(int dp) {
        // Example: with xdpi 420, 100 dp gives 100 × 420 / 160 = 262.5, which rounds to 263 px.
        float density = getResources().getDisplayMetrics().xdpi;
        float px = dp * (density / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    /**
     * Resetting Global.isClicked re-enables the shutter for the next capture.
     */
    public void onCancel() {
        // The files are deleted first, then the shown bitmap is dropped so the image view no
        // longer holds it.
        cleaner();

        if (Global.photoImageView != null) {
            Global.photoImageView.setImageBitmap(null);
            Global.photoImageView.destroyDrawingCache();
        }

        Global.isClicked = false;

        // When isfragment is set, frameImage is made visible again and the flag is cleared, so
        // this runs once per review.
        if (Global.isfragment) {
            Global.frameImage.setVisibility(View.VISIBLE);
            Global.isfragment = false;
        }

        Global.relativephoto.setVisibility(View.INVISIBLE);
        // All four buttons go back upright, undoing any turn from onRotate.
        save.setRotation(0f);
        Global.rotate.setRotation(0f);
        share.setRotation(0f);
        cancel.setRotation(0f);
    }

    public void onShare() {
        Share();
    }

    /**
     * Toggles the review image between upright and landscape. Left captures turn to 90° and right
     * ones to -90°; in portrait nothing happens.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRotate() {
        // Each press also doubles or restores the image scale and moves the controls between the
        // side bar and the bottom bar; the two branches mirror each other.
        if (Global.isLeft) {
            if (!hasBeenClicked) {
                turn(0, 90, 1, 2, 1, 2);
                initLandscape();
                save.setRotation(90f);
                Global.rotate.setRotation(90f);
                share.setRotation(90f);
                cancel.setRotation(90f);
            } else {
                turn(90, 0, 2, 1, 2, 1);
                initUI();
                save.setRotation(0f);
                Global.rotate.setRotation(0f);
                share.setRotation(0f);
                cancel.setRotation(0f);
            }
            // Flipped after the turn, so the next press runs the other branch and Share and onSave
            // switch to the upright file.
            hasBeenClicked = !hasBeenClicked;
        } else if (Global.isRight) {
            if (!hasBeenClicked) {
                // For right captures the bar sits at the end edge and the buttons turn to 270°,
                // the mirror of the left case.
                turn(0, -90, 1, 2, 1, 2);
                initLandscape90();
                save.setRotation(270f);
                Global.rotate.setRotation(270f);
                share.setRotation(270f);
                cancel.setRotation(270f);
            } else {
                turn(-90, 0, 2, 1, 2, 1);
                initUI();
                save.setRotation(0f);
                Global.rotate.setRotation(0f);
                share.setRotation(0f);
                cancel.setRotation(0f);
            }
            hasBeenClicked = !hasBeenClicked;
        }
    }

    public void onSave() {
        // The name has one-second resolution, so two saves in the same second get the same name
        // and the later copy replaces the earlier one.
        String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        File dest = new File(Environment.getExternalStorageDirectory() + "/DualCamera");
        // exists() is checked first because mkdirs returns false for a folder that is already
        // there.
        boolean destReady = dest.exists() || dest.mkdirs();

        File picture = new File(Environment.getExternalStorageDirectory() + "/DualCamera/IMG_" + date + ".jpg");

        // Same selection rule as Share(), so the saved file is the one that would be shared.
        if (destReady && file.exists()) {
            InputStream in = null;
            OutputStream out = null;
            try {
                // Example: a left capture rotated once (hasBeenClicked true) copies myscreen.jpg,
                // the same file Share would send.
                if (Global.isRight & hasBeenClicked) {
                    in = new FileInputStream(file);
                } else if (Global.isLeft & hasBeenClicked) {
                    in = new FileInputStream(file);
                } else if (Global.isRight & !hasBeenClicked) {
                    in = new FileInputStream(fileright);
                } else if (Global.isLeft & !hasBeenClicked) {
                    in = new FileInputStream(fileleft);
                } else if (Global.isPortrait) {
                    in = new FileInputStream(file);
                }

                // in stays null when no orientation flag is set, and then no output file is
                // opened.
                if (in != null) {
                    out = new FileOutputStream(picture);
                    byte[] buffer = new byte[1024];
                    int read;
                    // read returns -1 at the end of the stream, which ends the loop; each pass
                    // writes only the bytes just read.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing was saved, so no "Saved", and the review stays.
                return;
            } finally {
                // The two streams are closed separately, so a failed close of the input still lets
                // the output close.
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

        // Scanning adds the new JPEG to the media store so gallery apps can see it.
        String[] paths = {picture.getPath()};
        String[] mimeTypes = {"image/jpeg"};
        MediaScannerConnection.scanFile(DualCamGL.this, paths, mimeTypes, null);

        Toast.makeText(DualCamGL.this, "Saved", Toast.LENGTH_SHORT).show();
        // Only the review panel is hidden; the capture files in DualCamm stay until onCancel
        // clears them.
        Global.relativephoto.setVisibility(View.INVISIBLE);
    }
}
