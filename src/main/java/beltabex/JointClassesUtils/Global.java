package beltabex.JointClassesUtils;

import android.hardware.Camera;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * State shared by the camera screens and their helpers (shutter listeners, SnapshotManager, the
 * review fragments). Each screen sets the views in its onCreate.
 */
public class Global {
    public static View frameImage, blackView;
    public static Button button, rotate;
    public static ImageView mToggleFlash, landscapeBtn;
    public static RelativeLayout relativephoto;
    public static TouchImageView photoImageView;
    public static LinearLayout linearLayoutlandscape, linearLayoutbottom;
    public static Camera camera, camera1;
    public static boolean isfragment, isClicked, isClicked1, isClicked2, isLand, isLandshot,
            hasBeenClicked, hasBeenClicked1, isRight, isLeft, isPortrait;
}
