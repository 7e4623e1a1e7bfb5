/*
 * Hosts a CameraView1 preview, the view with id camera_view1, in an android.app.Fragment. Public
 * methods resolve that view from the inflated layout and forward lifecycle and camera calls to it,
 * and they do nothing while the fragment has no view. restartPreview registers the view again as a
 * callback of its own SurfaceHolder, so CameraView1 has to implement SurfaceHolder.Callback.
 */
package beltabex.otherdevices.Utils;

import android.app.Fragment;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import beltabex.JointClassesUtils.Global;
import beltabex.samsung.R;

public class CameraFragment1 extends Fragment {



    public static String TAG = "SingleCameraFragment1";


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    public void flashMode() {
        CameraView1 cameraView = getCameraView();
        if (cameraView != null) {
            cameraView.setFlashMode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_camera1_otherdevices, null, false);
    }

    /**
     * The annotation tells lint that this override needs API 21 (Lollipop) or later.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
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

        // Gated on the shared Global.camera1 rather than on the view lookup, so the view is paused
        // only while that field is set.
        if (Global.camera1 != null) {
            cameraView.onPause();
        }
    }

    public void startPreview() {
        CameraView1 cameraView = getCameraView();
        if (cameraView != null)
            cameraView.startPreview();
    }


    public void stopPreview() {
        CameraView1 cameraView = getCameraView();

        if (cameraView != null) {
            cameraView.stopPreview();
        }
    }

    public void restartPreview(){
        CameraView1 cameraView = getCameraView();

        if (cameraView != null) {
            // Registering again makes the view receive surface created, changed and destroyed
            // events from its holder once more; CameraView1 decides what it does with them.
            cameraView.getHolder().addCallback(cameraView);
        }
    }

    public void autoFocus(Camera.AutoFocusCallback autoFocusCallback) {
        CameraView1 cameraView = getCameraView();
        if (cameraView != null) {
            cameraView.autoFocus(autoFocusCallback);
        }
    }

    public void setPreviewCallback(Camera.PreviewCallback onPreviewFrameCallback) {
        CameraView1 cameraView = getCameraView();

        if (cameraView != null) {
            cameraView.setPreviewCallback(onPreviewFrameCallback);
        }
    }

    private CameraView1 getCameraView() {

        if (getView() == null) {
            return null;
        }
        // Null before onCreateView has produced a view, so every forwarding method in this class
        // then does nothing.
        return getView().findViewById(R.id.camera_view1);

    }


    public void pause() {
        CameraView1 cameraView = getCameraView();
        if (cameraView != null) {
            cameraView.onPause();
        }
    }


    @Override
    public void onDestroy() {
        // Releases the camera before the superclass tears the fragment down, but only if the view
        // can still be found.
        CameraView1 cameraView = getCameraView();

        if (cameraView != null) {
            cameraView.releaseCameraAndPreview();
        }

        super.onDestroy();
    }


}
