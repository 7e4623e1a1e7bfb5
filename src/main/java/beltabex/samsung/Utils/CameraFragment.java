package beltabex.samsung.Utils;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.TextureView;

import java.io.IOException;
import java.util.List;

/**
 * Headless fragment that drives the back camera for SamsungDual. The camera previews into the
 * surface the dual UI hands over with set(). It is opened on a worker thread, and every access to
 * it holds this fragment's lock. The host activity must implement Attribute.
 */
public class CameraFragment extends Fragment {

    private static final String TAG = "CameraFragment";

    private Camera camera;
    private SurfaceTexture surfaceTexture;
    private TextureView textureView;
    private Activity activity;

    /**
     * Counts the releases, so that an open still pending on the worker thread when close() or
     * onPause() runs does not leave a camera open behind them.
     */
    private int generation;

    public static CameraFragment cameraFragment() {
        return new CameraFragment();
    }

    /**
     * The activity is kept because SamsungDual.onDestroy closes the camera after this fragment has
     * been detached, when getActivity() already returns null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public void TextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public synchronized void set(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    /**
     * Opens the camera and starts the preview on a worker thread, then tells the activity on the
     * UI thread. Nothing happens while the fragment is not attached.
     */
    public void doInBackground() {
        final Activity host = getActivity();
        if (host == null) {
            return;
        }
        final int opening;
        synchronized (this) {
            opening = generation;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!open(opening)) {
                    return;
                }
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped if the camera was released before this ran.
                        synchronized (CameraFragment.this) {
                            if (camera == null) {
                                return;
                            }
                        }
                        ((Attribute) host).set();
                    }
                });
            }
        }, "CameraFragment").start();
    }

    /**
     * Camera.open() takes the first back-facing camera and returns null when there is none. A
     * camera that is already open is only pointed at the current surface.
     */
    private synchronized boolean open(int opening) {
        if (opening != generation) {
            return false;
        }
        try {
            if (camera == null) {
                camera = Camera.open();
            } else {
                camera.stopPreview();
            }
            if (camera == null) {
                return false;
            }
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Unable to open the back camera: " + e.getMessage());
            if (camera != null) {
                camera.release();
                camera = null;
            }
            return false;
        }
    }

    private synchronized void release() {
        generation++;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The activity is told even when the camera was already released (the fragment's own onPause
     * runs before the activity's), so that it clears its ready state.
     */
    public void close() {
        release();
        if (activity != null) {
            ((Attribute) activity).a(new String[0]);
            ((Attribute) activity).setText();
        }
    }

    public synchronized void setFlashMode() {
        flash(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public synchronized void offMode() {
        flash(Camera.Parameters.FLASH_MODE_OFF);
    }

    private synchronized void flash(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            // Null on devices without flash; a mode the camera does not list changes nothing either.
            if (flashModes != null && flashModes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * Restarts the preview after a layout change. The torch stays as it is: it is lit only around
     * a shot (setFlashMode() / offMode()).
     */
    public synchronized void swap() {
        pause();
        resume();
    }

    public synchronized void swapoff() {
        pause();
        offMode();
        resume();
    }

    public synchronized void pause() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public synchronized void resume() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    /**
     * SamsungDual.onDestroy also calls this directly, after the fragment's own pause has already
     * released the camera.
     */
    @Override
    public void onPause() {
        super.onPause();
        release();
    }
}
