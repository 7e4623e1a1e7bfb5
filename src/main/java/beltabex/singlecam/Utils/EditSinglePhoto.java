package beltabex.singlecam.Utils;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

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
        imageView.setImageBitmap(bitmap);

        return imageView;
    }

}
