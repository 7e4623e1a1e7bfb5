/*
 * Turns touches on the DualCamGL camera view into photo capture and video recording. A press
 * schedules a recording start 600 ms later and hides the controls. A release within 600 ms takes a
 * photo instead; a longer hold stops the recording and switches to the video preview fragment.
 * Flash, a brief black overlay and the return of the controls are all timed through delayed
 * runnables on Handlers built with the listener, and the shared views live in Global.
 */
package beltabex.otherdevices.Utils;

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
import beltabex.otherdevices.DualCamGL;
import beltabex.samsung.R;
import beltabex.samsung.SamsungDual;
import beltabex.singlecam.SingleCamGL;

public class ExternalOnTouchListener implements View.OnTouchListener {

    /**
     * Holds the same object as dualCamGL, passed as a Context to SnapshotManager and to the
     * fragment switch.
     */
    private Context mContext;
    Activity activity;
    float dX;
    float dY;
    float deltaX;
    float deltaY;
    long down;
    long up;
    private boolean isDown = false, isUp = false;

    public RecordService recordService;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private Intent mIntent;
    Context context1;
    float mDownX, mDownY;

    beltabex.samsung.Utils.CameraFragment cameraFragment;
    SamsungDual samsungDual;

    DualCamGL dualCamGL;
    Handler mHandler;


    /**
     * Posted from ACTION_DOWN with a 600 ms delay and removed on release or cancel, so it runs
     * only when the press outlasts 600 ms. It shows the black overlay for 20 ms before recording
     * starts.
     */
    final Handler startRec = new Handler();
    final Runnable mStartRec = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void run() {

            if (Global.blackView.getVisibility() == View.INVISIBLE) {
                Global.blackView.setVisibility(View.VISIBLE);
                Global.blackView.setAlpha(1.0f);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Global.blackView.setVisibility(View.INVISIBLE);
                }
            }, 20);

            dualCamGL.startRec();

        }
    };

    /**
     * Every capture path uses this to bring back the main button, flash toggle and landscape
     * button. It acts only while the main button is invisible, so a second post changes nothing.
     */
    final Handler showbuttons = new Handler();
    final Runnable mButtons = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void run() {
            Log.i("", "Long press!");
            if (Global.button.getVisibility() == View.INVISIBLE) {
                Global.button.setVisibility(View.VISIBLE);
                Global.mToggleFlash.setVisibility(View.VISIBLE);
                Global.landscapeBtn.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Flash path of a photo: it fires 300 ms after snap or volumeSnap, so the capture happens once
     * the flash has been on for that long.
     */
    Handler snapPhoto = new Handler();
    Runnable mSnapPhoto = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void run() {
            Log.i("", "Long press!");
            SnapshotManager.INSTANCE.snapShot(mContext);
        }
    };

    /**
     * Turns the flash off; it is posted 1000 ms after a flash capture or a release, later than the
     * 300 ms snapshot.
     */
    final Handler stopPhoto = new Handler();
    final Runnable mStopPhoto = new Runnable() {
        @Override
        public void run() {
            dualCamGL.flashOff();

        }
    };

    /**
     * The Handler fields are created during field initialization, so the listener must be built on
     * a thread with a Looper, and every posted runnable runs on that thread.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ExternalOnTouchListener(DualCamGL dualCamGL) {
        mContext = dualCamGL;
        this.dualCamGL = dualCamGL;

    }

    private ExternalOnTouchListener(SingleCamGL gl) {
    }

    /**
     * Replaces the content of the fragment_camera container with a new VideoPreviewDual. The
     * Context must be an Activity or the cast throws ClassCastException.
     */
    public void startVideoFragment(Context context) {

        ((Activity) context).getFragmentManager().beginTransaction()
                .replace(R.id.fragment_camera, VideoPreviewDual.newInstance())
                .commit();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for every event keeps the gesture with this view, so the UP or CANCEL for
        // each DOWN arrives here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                mDownX = event.getX();
                mDownY = event.getY();
                down = System.currentTimeMillis();
                Global.isClicked= true;
                isDown = true;

                // a press held past 600 ms starts recording
                startRec.postDelayed(mStartRec, 600);
                hideButtons();

                // With any flash mode above FLASH_OFF, the mode becomes FLASH_ON and the flash is
                // lit at once, so it is already on for either a photo or a recording.
                if (dualCamGL.mFlashMode > DualCamGL.FLASH_OFF) {
                    dualCamGL.mFlashMode = DualCamGL.FLASH_ON;
                    if (dualCamGL != null)
                        dualCamGL.flashOn();
                }

                break;
            case MotionEvent.ACTION_UP:


                up = System.currentTimeMillis();
                long timePassed = up - down;
                isUp = true;

                // Example: a press at t=1000 released at t=1450 gives 450, a photo. Released at
                // t=1700 it gives 700, and the recording that mStartRec began at 600 ms is
                // stopped. Exactly 600 counts as a photo.
                if (timePassed <= 600) {
                    snap();
                    {
                        // SnapshotManager.onStop runs 1500 ms after a photo, later than the 30 ms
                        // or 300 ms capture that snap schedules.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                SnapshotManager.INSTANCE.onStop();

                            }
                        }, 1500);
                    }
                } else {
                    stop();
                    showbuttons.postDelayed(mButtons, 200);
                }

                // Turns off the flash lit at press 1000 ms after release, for short and long
                // presses alike.
                if (dualCamGL.mFlashMode > DualCamGL.FLASH_OFF) {
                    stopPhoto.postDelayed(mStopPhoto, 1000);
                }


                // Cancels a recording start that has not fired yet; without this, a release before
                // 600 ms would still start recording after the photo.
                startRec.removeCallbacks(mStartRec);


                // isDown and isUp are set on press and release and never cleared. From the first
                // release on, the main button is therefore disabled for 1000 ms after each
                // release.
                if (isDown & isUp) {
                    Global.button.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Global.button.setEnabled(true);
                        }
                    }, 1000);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // The system took the gesture away: no photo is taken, a recording that started
                // stops as on release, and the controls come back.
                startRec.removeCallbacks(mStartRec);
                if (System.currentTimeMillis() - down > 600) {
                    stop();
                } else if (dualCamGL.mFlashMode > DualCamGL.FLASH_OFF) {
                    dualCamGL.flashOff();
                }
                showbuttons.postDelayed(mButtons, 200);
                break;
        }
        return true;
    }


    /**
     * Takes the photo for a short press. With flash, the flash lit in ACTION_DOWN stays on, the
     * capture runs at 300 ms, the flash goes off at 1000 ms and the controls return at 400 ms.
     * Without flash, the black overlay shows for 10 ms, the capture runs at 30 ms and the controls
     * return at 300 ms. A mode below FLASH_OFF schedules nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void snap() {


        if (dualCamGL.mFlashMode > DualCamGL.FLASH_OFF) {

            snapPhoto.postDelayed(mSnapPhoto, 300);
            stopPhoto.postDelayed(mStopPhoto, 1000);
            showbuttons.postDelayed(mButtons, 400);

        } else {
            if (dualCamGL.mFlashMode == DualCamGL.FLASH_OFF) {


                if (Global.blackView.getVisibility() == View.INVISIBLE) {
                    Global.blackView.setVisibility(View.VISIBLE);
                    Global.blackView.setAlpha(1.0f);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Global.blackView.setVisibility(View.INVISIBLE);
                    }
                }, 10);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SnapshotManager.INSTANCE.snapShot(mContext);
                    }
                }, 30);



                showbuttons.postDelayed(mButtons, 300);


            }
        }
    }

    /**
     * Differs from snap by lighting the flash itself before scheduling the capture, and by
     * restoring the controls after 200 ms instead of 300 ms in the no-flash case.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void volumeSnap() {

        if (dualCamGL.mFlashMode > DualCamGL.FLASH_OFF) {
            if (dualCamGL != null)
                dualCamGL.flashOn();

            snapPhoto.postDelayed(mSnapPhoto, 300);
            stopPhoto.postDelayed(mStopPhoto, 1000);
            showbuttons.postDelayed(mButtons, 400);

        } else {
            if (dualCamGL.mFlashMode == DualCamGL.FLASH_OFF) {

                if (Global.blackView.getVisibility() == View.INVISIBLE) {
                    Global.blackView.setVisibility(View.VISIBLE);
                    Global.blackView.setAlpha(1.0f);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Global.blackView.setVisibility(View.INVISIBLE);
                    }
                }, 10);


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SnapshotManager.INSTANCE.snapShot(mContext);
                    }
                }, 30);



                showbuttons.postDelayed(mButtons, 200);


            }
        }
    }

    /**
     * Hides the three controls together but checks only the main button, so they stay in step with
     * mButtons, which shows them under the same check.
     */
    public void hideButtons() {
        if (Global.button.getVisibility() == View.VISIBLE) {
            Global.button.setVisibility(View.INVISIBLE);
            Global.mToggleFlash.setVisibility(View.INVISIBLE);
            Global.landscapeBtn.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Ends a long-press recording: it stops the recording on dualCamGL, switches to the video
     * preview fragment, and turns the flash off when a flash mode is on.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void stop() {
        dualCamGL.stopRec();
        startVideoFragment(mContext);

        if (dualCamGL.mFlashMode > DualCamGL.FLASH_OFF) {

            dualCamGL.flashOff();
        } else {
            if (dualCamGL.mFlashMode == DualCamGL.FLASH_OFF) {
            }
        }
    }

}
