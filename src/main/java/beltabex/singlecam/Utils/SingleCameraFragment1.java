package beltabex.singlecam.Utils;

import beltabex.otherdevices.Utils.CameraFragment1;

/**
 * Second slot of SingleCamGL after the first capture: the live front-camera preview, as
 * CameraFragment1 gives it.
 */
public class SingleCameraFragment1 extends CameraFragment1 {
}
