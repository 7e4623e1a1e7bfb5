package beltabex.singlecam.Utils;

import android.app.Fragment;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import beltabex.samsung.R;

/**
 * Back-camera fragment of SingleCamGL. Forwards lifecycle, capture and flash calls to the
 * SingleCameraView in its layout. SingleCamGL also calls the lifecycle methods directly, even after
 * the view is gone, so every forwarder does nothing while no view exists.
 */
public class SingleCameraFragment extends Fragment {

    public static String TAG = "SingleCameraFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_single_camera, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        SingleCameraView cameraView = getCameraView();
        if (cameraView != null) {
            cameraView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // SingleCameraView.onPause releases the camera and pauses the GL thread.
        SingleCameraView cameraView = getCameraView();
        if (cameraView != null) {
            cameraView.onPause();
        }
    }

    /**
     * Does nothing while there is no view; the view itself skips the call while its camera is
     * closed.
     */
    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        SingleCameraView cameraView = getCameraView();
        if (cameraView != null) {
            cameraView.takePicture(shutter, raw, jpeg);
        }
    }

    /**
     * Torch on, so the light stays on through the capture.
     */
    public void setFlashModeOn() {
        SingleCameraView cameraView = getCameraView();
        if (cameraView != null) {
            cameraView.setFlashMode();
        }
    }

    public void setFlashModeOff() {
        SingleCameraView cameraView = getCameraView();
        if (cameraView != null) {
            cameraView.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    /**
     * Looked up each time; returns null before onCreateView or after the view is gone.
     */
    private SingleCameraView getCameraView() {

        if (getView() == null) {
            return null;
        }
        return getView().findViewById(R.id.single_camera_view);
    }

    @Override
    public void onDestroy() {
        // Releases the camera ahead of super.onDestroy(); skipped when getView() is null.
        SingleCameraView cameraView = getCameraView();

        if (cameraView != null) {
            cameraView.releaseCameraAndPreview();
        }

        super.onDestroy();
    }

}
