package beltabex.samsung.Utils;

import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.MotionEvent;
import android.view.View;

import beltabex.JointClassesUtils.Global;
import beltabex.JointClassesUtils.SnapshotManager;
import beltabex.JointClassesUtils.VideoPreviewDual;
import beltabex.samsung.R;
import beltabex.samsung.SamsungDual;

/**
 * SamsungDual's shutter, the twin of beltabex.otherdevices.Utils.ExternalOnTouchListener: a tap of
 * up to 600 ms takes a photo, and a longer hold records until release. The Handler binds to the
 * Looper of the constructing thread, so build this on the UI thread.
 */
public class ExternalOnTouchListener implements View.OnTouchListener {

    private final SamsungDual samsungDual;
    private final Handler handler = new Handler();
    private long down;
    private boolean isDown = false;

    /**
     * Posted on touch-down; runs only if the press outlasts 600 ms.
     */
    private final Runnable mStartRec = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void run() {
            blink(20);
            samsungDual.startRec();
        }
    };

    private final Runnable mButtons = new Runnable() {
        @Override
        public void run() {
            if (Global.button.getVisibility() == View.INVISIBLE) {
                Global.button.setVisibility(View.VISIBLE);
                Global.mToggleFlash.setVisibility(View.VISIBLE);
                Global.landscapeBtn.setVisibility(View.VISIBLE);
            }
        }
    };

    private final Runnable mSnapPhoto = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void run() {
            SnapshotManager.INSTANCE.snapShot(samsungDual);
        }
    };

    private final Runnable mStopPhoto = new Runnable() {
        @Override
        public void run() {
            samsungDual.flashOff();
        }
    };

    public ExternalOnTouchListener(SamsungDual samsungDual) {
        this.samsungDual = samsungDual;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                down = System.currentTimeMillis();
                Global.isClicked = true;
                isDown = true;

                // a press held past 600 ms starts recording
                handler.postDelayed(mStartRec, 600);
                hideButtons();

                // The light goes on at touch-down, so it is already lit when a tap's delayed
                // capture runs.
                if (SamsungDual.mFlashMode > SamsungDual.FLASH_OFF) {
                    SamsungDual.mFlashMode = SamsungDual.FLASH_ON;
                    samsungDual.flashOn();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Must match the 600 ms delay of mStartRec: at or below it the press is a photo.
                if (System.currentTimeMillis() - down <= 600) {
                    shoot(300);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SnapshotManager.INSTANCE.onStop();
                        }
                    }, 1500);
                } else {
                    stop();
                    handler.postDelayed(mButtons, 200);
                }

                if (SamsungDual.mFlashMode > SamsungDual.FLASH_OFF) {
                    handler.postDelayed(mStopPhoto, 1000);
                }

                // A short tap never begins recording; nothing happens if the start already ran.
                handler.removeCallbacks(mStartRec);

                if (isDown) {
                    // The button stays disabled for one second after each release.
                    Global.button.setEnabled(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Global.button.setEnabled(true);
                        }
                    }, 1000);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // The system took the gesture away: no photo is taken (so the volume-key shutter
                // stays free), a recording that started stops as on release, and the controls
                // come back.
                handler.removeCallbacks(mStartRec);
                if (System.currentTimeMillis() - down > 600) {
                    stop();
                } else {
                    Global.isClicked = false;
                    if (SamsungDual.mFlashMode > SamsungDual.FLASH_OFF) {
                        samsungDual.flashOff();
                    }
                }
                handler.postDelayed(mButtons, 200);
                break;
        }
        // Consuming ACTION_DOWN is what makes the view deliver the matching ACTION_UP.
        return true;
    }

    /**
     * The volume-key shutter: the same sequence as a tap, but it turns the light on itself
     * because no touch-down did.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void volumeSnap() {
        if (SamsungDual.mFlashMode > SamsungDual.FLASH_OFF) {
            samsungDual.flashOn();
        }
        shoot(200);
    }

    /**
     * With the flash on the capture runs at 300 ms, the light goes off at 1000 ms and the
     * controls return at 400 ms. With it off the black view blinks for 10 ms, the capture runs at
     * 30 ms and the controls return after buttonsDelay.
     */
    private void shoot(int buttonsDelay) {
        if (SamsungDual.mFlashMode > SamsungDual.FLASH_OFF) {
            handler.postDelayed(mSnapPhoto, 300);
            handler.postDelayed(mStopPhoto, 1000);
            handler.postDelayed(mButtons, 400);
        } else if (SamsungDual.mFlashMode == SamsungDual.FLASH_OFF) {
            blink(10);
            handler.postDelayed(mSnapPhoto, 30);
            handler.postDelayed(mButtons, buttonsDelay);
        }
    }

    /**
     * Shows the black view for the given milliseconds.
     */
    private void blink(int millis) {
        if (Global.blackView.getVisibility() == View.INVISIBLE) {
            Global.blackView.setVisibility(View.VISIBLE);
            Global.blackView.setAlpha(1.0f);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Global.blackView.setVisibility(View.INVISIBLE);
            }
        }, millis);
    }

    public void hideButtons() {
        // The visibility of Global.button alone decides whether all three controls are hidden.
        if (Global.button.getVisibility() == View.VISIBLE) {
            Global.button.setVisibility(View.INVISIBLE);
            Global.mToggleFlash.setVisibility(View.INVISIBLE);
            Global.landscapeBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Recording is stopped before the swap to VideoPreviewDual.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void stop() {
        samsungDual.stopRec();
        samsungDual.getFragmentManager().beginTransaction()
                .replace(R.id.fragment_camera, VideoPreviewDual.newInstance())
                .commit();
        if (SamsungDual.mFlashMode > SamsungDual.FLASH_OFF) {
            samsungDual.flashOff();
        }
    }
}
