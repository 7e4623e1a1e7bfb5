package beltabex.singlecam.Utils;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import beltabex.singlecam.SingleCamGL;

/**
 * Shows the picture SingleCamGL just took (takepic / landSnapshot write it to
 * Pictures/DualCameraSingle/IMG_.jpg) in the slot it is given.
 */
public class EditSinglePhoto extends Fragment {

    public static String TAG = "EditSinglePhoto";

    public static EditSinglePhoto newInstance() {
        return new EditSinglePhoto();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "DualCameraSingle/IMG_.jpg");
        // decodeFile returns null for a missing or unreadable file, and setImageBitmap(null) then
        // leaves the view empty.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            bitmap = upright(bitmap, file);
        }
        imageView.setImageBitmap(bitmap);

        return imageView;
    }

    /**
     * Until SingleCamGL's RotateBitmapTask has rewritten the file, the camera's EXIF orientation
     * says how to turn it, as the task reads it. The rewritten file has no such tag and shows as
     * it is.
     */
    private static Bitmap upright(Bitmap bitmap, File file) {
        try {
            switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return SingleCamGL.rotateBitmap(bitmap, 90);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return SingleCamGL.rotateBitmap(bitmap, 270);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return SingleCamGL.rotateBitmap(bitmap, 180);
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable to read the orientation: " + e.getMessage());
            return bitmap;
        }
    }

}
