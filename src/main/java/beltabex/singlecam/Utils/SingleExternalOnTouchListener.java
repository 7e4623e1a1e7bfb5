/*
 * Handles touches on the single-camera shutter view. Each press hides the shutter, flash-toggle
 * and landscape controls and matches the flash to the camera's flash mode. It then alternates
 * between starting a capture and taking a snapshot, using separate toggle flags in Global for
 * portrait and landscape. Lifting the finger or a cancelled gesture schedules mButtons, which
 * brings the controls back. snap and volumeSnap post the snapshot after 30 ms and the restore
 * after 300 ms. The touch path reads singleCamGL and the snapshot path reads mContext, and only
 * the public constructor sets these two fields.
 */
package beltabex.singlecam.Utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import beltabex.JointClassesUtils.Global;
import beltabex.JointClassesUtils.RecordService;
import beltabex.JointClassesUtils.SnapshotManager;
import beltabex.JointClassesUtils.VideoPreviewDual;
import beltabex.samsung.R;
import beltabex.samsung.SamsungDual;
import beltabex.samsung.Utils.CameraFragment;
import beltabex.singlecam.SingleCamGL;

public class SingleExternalOnTouchListener implements View.OnTouchListener {

    /**
     * INSTANCE is built by the no-argument constructor, so its singleCamGL and mContext stay null.
     */
    public static final SingleExternalOnTouchListener INSTANCE = new SingleExternalOnTouchListener();

    CameraFragment cameraFragment;

    Activity activity;
    Context context;
    private Context mContext;
    public RecordService recordService;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private Intent mIntent;
    Handler mHandler;
    private boolean isClicked = false;
    private boolean isClicked1 = false;
    private boolean isUp = false;
    SamsungDual samsungDual;
    SingleCamGL singleCamGL;
    float dX;
    float dY;
    long down;
    long up;
    float mDownX;
    float mDownY;
    float deltaX;
    float deltaY;

    /**
     * new Handler() binds to the Looper of the thread that builds the listener. Touch-up, snap and
     * volumeSnap all post mButtons here, so a restore can be queued more than once; a repeat does
     * nothing once the button is visible again.
     */
    final Handler showbuttons = new Handler();
    // Shows the hidden controls again after a capture
    final Runnable mButtons = new Runnable() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void run() {
            Log.i("", "Long press!");
            // Only Global.button is checked, on the rule that hideButtons always changes all three
            // controls together.
            if (beltabex.JointClassesUtils.Global.button.getVisibility() == View.INVISIBLE) {
                beltabex.JointClassesUtils.Global.button.setVisibility(View.VISIBLE);
                beltabex.JointClassesUtils.Global.mToggleFlash.setVisibility(View.VISIBLE);
                beltabex.JointClassesUtils.Global.landscapeBtn.setVisibility(View.VISIBLE);
            }
        }
    };

    private SingleExternalOnTouchListener() {

    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SingleExternalOnTouchListener(SingleCamGL singleCamGL) {
        // mContext, which the snapshot calls receive later, is the SingleCamGL object itself.
        mContext = singleCamGL;
        this.singleCamGL = singleCamGL;
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity. The fragment_camera
     * container is replaced with a new VideoPreviewDual.
     */
    public void startVideoFragment(Context mContext) {
        ((Activity) mContext).getFragmentManager().beginTransaction().replace(R.id.fragment_camera, VideoPreviewDual.newInstance()).commit();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();

                down = System.currentTimeMillis();
                Global.isClicked = true;


                hideButtons();

                // Any flash mode above FLASH_OFF is set to FLASH_ON before the flash is turned on;
                // every other mode turns the flash off.
                if (singleCamGL.mFlashMode > SingleCamGL.FLASH_OFF) {
                    singleCamGL.mFlashMode = SingleCamGL.FLASH_ON;
                    if (singleCamGL != null) singleCamGL.flashOn();
                }
                else
                {
                    singleCamGL.flashoff();
                }

                //Button click: the first tap starts the capture, the second one takes the snapshot
                if (!Global.isLand) {

                    // Resetting the landscape flag means that after a switch to landscape the next
                    // press starts that sequence from its first step.
                    Global.isClicked2 = false;

                    // Example: with isClicked1 false, takepic runs and the flag becomes true. The
                    // next press runs snap and noTouchPortrait, and the flag returns to false.
                    if (!Global.isClicked1) {

                        singleCamGL.takepic();

                    } else {
                        snap();
                        singleCamGL.noTouchPortrait();
                    }

                    Global.isClicked1 = !Global.isClicked1;
                } else {
                    // Landscape mirrors the portrait case. A false isClicked2 runs landSnapshot; a
                    // true one runs snap, clears Global.isLandshot and calls noTouch.
                    Global.isClicked1 = false;
                    if (!Global.isClicked2) {


                        singleCamGL.landSnapshot();
                    } else {
                        snap();
                        Global.isLandshot = false;
                        singleCamGL.noTouch();

                    }
                    Global.isClicked2 = !Global.isClicked2;


                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // The controls hidden on ACTION_DOWN come back 200 ms after the finger lifts, or
                // after the system takes the gesture away.
                showbuttons.postDelayed(mButtons, 200);

                break;
        }
        // Returning true consumes every event, so this view keeps receiving the gesture through
        // ACTION_UP or ACTION_CANCEL.
        return true;
    }



    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void snap() {

        // The snapshot is posted 30 ms after the call and the controls return at 300 ms, which
        // leaves them hidden for 270 ms after the snapshot is posted.
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                SnapshotManager.INSTANCE.snapShot(mContext);
            }
        }, 30);

        showbuttons.postDelayed(mButtons, 300);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void volumeSnap() {

        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                SnapshotManager.INSTANCE.snapShot(mContext);
            }
        }, 30);

        showbuttons.postDelayed(mButtons, 300);
    }

    public void hideButtons() {
        // If the button is already hidden, none of the three controls is changed.
        if (Global.button.getVisibility() == View.VISIBLE) {
            Global.button.setVisibility(View.INVISIBLE);
            Global.mToggleFlash.setVisibility(View.INVISIBLE);
            Global.landscapeBtn.setVisibility(View.INVISIBLE);
        }
    }

}
