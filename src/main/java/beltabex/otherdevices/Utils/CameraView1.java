package beltabex.otherdevices.Utils;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import beltabex.JointClassesUtils.Global;

/**
 * The front-camera twin of CameraView, driven by CameraFragment1.
 */
public class CameraView1 extends CameraView {

    public CameraView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsCameraBackForward = false;
    }

    /**
     * Opens the first front-facing camera; with none, null makes the open fail as in CameraView.
     */
    @Override
    protected Camera openCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                Global.camera1 = Camera.open(i);
                return Global.camera1;
            }
        }
        return null;
    }
}
