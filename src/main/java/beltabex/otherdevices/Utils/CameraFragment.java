/*
 * Hosts the back-camera preview view inside an android.app.Fragment and forwards lifecycle events
 * and camera controls to it. Each public method looks up the CameraView in the fragment's inflated
 * layout by id and delegates only when that lookup finds it, so before the view exists every call
 * does nothing. onResume opens the camera and starts the preview, onPause and pause release it,
 * and onDestroy releases it once more through releaseCameraAndPreview.
 */
package beltabex.otherdevices.Utils;

import android.app.Fragment;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import beltabex.otherdevices.DualCamGL;
import beltabex.samsung.R;

public class CameraFragment extends Fragment {
    CameraView cameraView;
    DualCamGL dualCamGL;


    public static String TAG = "SingleCameraFragment";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent and attachToRoot false; the fragment manager adds the returned
        // view to the container itself.
        return inflater.inflate(R.layout.fragment_camera_otherdevices, null, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        CameraView cameraView = getCameraView();

        if (cameraView != null) {
            // Reopens the camera and restarts the GL thread after every pause; CameraView.onResume
            // returns at once if its camera is still open.
            cameraView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CameraView cameraView = getCameraView();

        // CameraView.onPause releases the camera, if one is open, and pauses the GL thread.
        if (cameraView != null) {
            cameraView.onPause();
        }
    }

    public void startPreview() {
        CameraView cameraView = getCameraView();
        if (cameraView != null)
            cameraView.startPreview();
    }

    public void offMode() {
        CameraView cameraView = getCameraView();
        if (cameraView != null)
            cameraView.offMode();
    }

    public void stopPreview() {
        CameraView cameraView = getCameraView();

        if (cameraView != null) {
            cameraView.stopPreview();
        }

    }

    public void flashMode() {
        CameraView cameraView = getCameraView();
        if (cameraView != null) {
            cameraView.setFlashMode();
        }
    }

    public void autoFocus(Camera.AutoFocusCallback autoFocusCallback) {
        CameraView cameraView = getCameraView();
        if (cameraView != null) {
            cameraView.autoFocus(autoFocusCallback);
        }
    }


    public void setPreviewCallback(Camera.PreviewCallback onPreviewFrameCallback) {
        CameraView cameraView = getCameraView();

        if (cameraView != null) {
            cameraView.setPreviewCallback(onPreviewFrameCallback);
        }

    }

    /**
     * Returns null until onCreateView has produced a view, which makes every forwarding method in
     * this class a no-op early in the lifecycle.
     */
    private CameraView getCameraView() {

        if (getView() == null) {
            return null;
        }
        return getView().findViewById(R.id.camera_view);

    }


    /**
     * Same effect as onPause without leaving the resumed state, so the camera stays released until
     * onResume runs again.
     */
    public void pause() {
        CameraView cameraView = getCameraView();
        if (cameraView != null) {
            cameraView.onPause();
        }
    }


    @Override
    public void onDestroy() {
        CameraView cameraView = getCameraView();

        if (cameraView != null) {
            // Unlike onPause, this leaves the SurfaceTexture and the GL thread alone and only
            // releases the camera before the superclass tears down.
            cameraView.releaseCameraAndPreview();
        }

        super.onDestroy();
    }

    public void zoomIn() {
        CameraView cameraView = getCameraView();
        if (cameraView != null) {
            cameraView.zoomIN();
        }
    }

    public void zoomOut() {
        CameraView cameraView = getCameraView();
        if (cameraView != null) {
            cameraView.zoomOut();
        }

    }


}
