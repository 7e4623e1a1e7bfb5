package beltabex.singlecam.Utils;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import beltabex.otherdevices.Utils.CameraView1;
import beltabex.samsung.R;

/**
 * Second slot of SingleCamGL after the first capture: the live front-camera preview of the
 * CameraView1 in its layout. Like SingleCameraFragment, every forwarder does nothing while no view
 * exists, because SingleCamGL calls the lifecycle methods directly.
 */
public class SingleCameraFragment1 extends Fragment {

    public static String TAG = "SingleCameraFragment1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_camera1_otherdevices, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        CameraView1 cameraView = getCameraView();
        if (cameraView != null) {
            cameraView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        CameraView1 cameraView = getCameraView();
        if (cameraView != null) {
            cameraView.onPause();
        }
    }

    public void setFlashModeOn() {
        CameraView1 cameraView = getCameraView();
        if (cameraView != null) {
            cameraView.setFlashMode();
        }
    }

    public void setFlashModeOff() {
        CameraView1 cameraView = getCameraView();
        if (cameraView != null) {
            cameraView.offMode();
        }
    }

    /**
     * Looked up each time; returns null before onCreateView or after the view is gone.
     */
    private CameraView1 getCameraView() {

        if (getView() == null) {
            return null;
        }
        return (CameraView1) getView().findViewById(R.id.camera_view1);
    }

    @Override
    public void onDestroy() {
        // Releases the camera ahead of super.onDestroy(); skipped when getView() is null.
        CameraView1 cameraView = getCameraView();

        if (cameraView != null) {
            cameraView.releaseCameraAndPreview();
        }

        super.onDestroy();
    }

}
