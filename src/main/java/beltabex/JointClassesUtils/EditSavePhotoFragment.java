/*
 * Shows a captured photo read from one of three JPEG files in the DualCamm folder on external
 * storage, picked by the device tilt sampled once when the view is created, and lets the user
 * save, share, rotate or discard it. onViewCreated sets one tilt flag, loads the matching bitmap
 * and routes every button to onClick, which dispatches to onSave, onShare, onRotate or onCancel.
 * The tilt flags and hasBeenClicked, toggled by each rotate press, together decide which file is
 * shared or saved. Save, cancel and a confirmed back press each empty DualCamm, remove this
 * fragment and restore the shared Global.frameImage that onViewCreated hid; save and cancel also
 * restart the camera when the host is SingleCamGL.
 */
package beltabex.JointClassesUtils;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import beltabex.samsung.R;
import beltabex.samsung.Utils.Utils;
import beltabex.singlecam.SingleCamGL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditSavePhotoFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "EditSavePhotoFragment";
    TouchImageView photoImageView;
    Button share, save, cancel, rotate;
    RelativeLayout relativeLayout;
    LinearLayout linearLayout2;
    Button share1, cancel1, rotate1, save1;
    int height, width;
    private AdView mAdView;
    private File file;
    /**
     * Set once in onViewCreated from the first tilt check that matches; at most one becomes true
     * there, and none does if no check matches.
     */
    private boolean isRight = false, isLeft = false, isLandscape = false, isPortrait = false;

    /**
     * False until the first rotate press while tilted left or right, then flipped by each press;
     * when true, Share and onSave use myscreen.jpg instead of the tilt-specific capture.
     */
    private boolean hasBeenClicked = false;
    /**
     * Dimension resources converted to pixels in onViewCreated; the int cast drops any fractional
     * pixel.
     */
    private int top, bottom, left, right;
    RotateAnimation rotateAnim, rotateAnim1;
    LinearLayout linearLayoutlandscape, linearLayoutbottom;
    File fileright, fileleft;
    Uri uri, uriright, urileft, portraituri, land90uri, land270uri;
    RotateAnimation rotateAnimation, rotateAnimation1, rotateAnimation2, rotateAnimation3;
    SingleCamGL singleCamGL;

    /**
     * Takes no arguments, because everything the fragment shows comes from the capture files and
     * the tilt sensor when the view is created.
     */
    public static Fragment newInstance() {
        return new EditSavePhotoFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.edit_save_photos, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Screen size in pixels from the default display, stored in height and width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
        // getView() already returns the inflated view at this point, and createAdmobBanner depends
        // on that to find the ad view.
        createAdmobBanner();
        Utils.build(getActivity().getWindow());
        // The frame image is hidden while this fragment is on screen, and isfragment records that
        // so save, cancel and back can show it again.
        if (Global.frameImage.getVisibility() == View.VISIBLE) {
            Global.frameImage.setVisibility(View.GONE);
            Global.isfragment = true;
        }
        // Checks run in this order and the first true one wins, so a device reporting both
        // tiltRight and isPortrait only sets isRight.
        if (SensorOrientationChangeNotifier.getInstance().tiltRight()) {
            isRight = true;
        } else if (SensorOrientationChangeNotifier.getInstance().tiltLeft()) {
            isLeft = true;
        } else if (SensorOrientationChangeNotifier.getInstance().isPortrait()) {
            isPortrait = true;
        } else if (SensorOrientationChangeNotifier.getInstance().isLandscape()) {
            isLandscape = true;
        }

        // Three captures share one folder: fileright is shown for a right tilt, fileleft for a
        // left tilt, and file otherwise.
        fileright = new File(Environment.getExternalStorageDirectory() + "/DualCamm/myscreenright.jpg");
        fileleft = new File(Environment.getExternalStorageDirectory() + "/DualCamm/myscreenleft.jpg");
        file = new File(Environment.getExternalStorageDirectory() + "/DualCamm/myscreen.jpg");
        uri = Uri.parse(String.valueOf(file));
        uriright = Uri.parse(String.valueOf(fileright));
        urileft = Uri.parse(String.valueOf(fileleft));
        // decodeFile returns null for a missing or unreadable file, so the image view is left
        // empty if the chosen capture is absent.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        Bitmap rightBitmap = BitmapFactory.decodeFile(fileright.getAbsolutePath());
        Bitmap leftBitmap = BitmapFactory.decodeFile(fileleft.getAbsolutePath());

        photoImageView = view.findViewById(R.id.photo);

        // Drops any previous drawable before the new bitmap is set.
        photoImageView.setImageDrawable(null);

        if (isRight) {
            photoImageView.setImageBitmap(rightBitmap);

        } else if (isLeft) {
            photoImageView.setImageBitmap(leftBitmap);
        } else {
            photoImageView.setImageBitmap(bitmap);
        }

        relativeLayout = view.findViewById(R.id.relativeLayout);
        linearLayoutlandscape = view.findViewById(R.id.linearlayoutlandscape);
        linearLayoutbottom = view.findViewById(R.id.linearlayoutbottom);
        save1 = view.findViewById(R.id.save_photo1);
        save1.setOnClickListener(this);


        share1 = view.findViewById(R.id.share1);
        share1.setOnClickListener(this);


        // cancel and rotate are first bound to the landscape-panel buttons only to attach
        // listeners, then reassigned below to the bottom-panel buttons. Both keep their listeners,
        // but later setRotation and setEnabled calls reach only the bottom-panel ones.
        cancel = view.findViewById(R.id.cancel1);
        cancel.setOnClickListener(this);

        rotate = view.findViewById(R.id.rotate1);
        rotate.setOnClickListener(this);

        save = view.findViewById(R.id.save_photo);
        save.setOnClickListener(this);


        share = view.findViewById(R.id.share);
        share.setOnClickListener(this);


        cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        rotate = view.findViewById(R.id.rotate);
        rotate.setOnClickListener(this);

        // Setting the same listener again replaces it with itself, so clicks still reach onClick
        // once.
        save.setOnClickListener(this);
        cancel.setOnClickListener(this);
        share.setOnClickListener(this);
        // In portrait only the bottom rotate button is disabled and greyed; onRotate does nothing
        // there anyway, because neither isLeft nor isRight is set.
        if (isPortrait) {
            rotate.setEnabled(false);
            rotate.setTextColor(Color.GRAY);

        } else {
            rotate.setEnabled(true);
            rotate.setOnClickListener(this);
        }

        // getDimension returns pixels as a float; the cast truncates, so 10.75 px becomes 10.
        top = (int) getResources().getDimension(R.dimen.top);
        bottom = (int) getResources().getDimension(R.dimen.bottom);
        left = (int) getResources().getDimension(R.dimen.left);
        right = (int) getResources().getDimension(R.dimen.right);

        // Starts with the bottom button panel visible and the landscape panel hidden, whatever the
        // tilt.
        initUI();


    }


    /**
     * Deletes the contents of DualCamm but keeps the folder itself, so later captures can be
     * written there again.
     */
    private void cleaner() {


        cleaner(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DualCamm/"));
    }

    /**
     * Empties the given folder, and each subfolder in it before deleting that subfolder.
     */
    private void cleaner(File fileOrDirectory) {


        // listFiles returns null when the path is not a directory or cannot be read; then there is
        // nothing to delete.
        File[] listFiles = fileOrDirectory.listFiles();


        if (listFiles == null)
            return;

        for (File existingFile : listFiles) {
            if (existingFile.isFile()) {
                // A file that cannot be deleted is left in place without error.
                if (existingFile.delete()) {
                    existingFile.delete();

                }
            } else {
                // DIRECTORY
                cleaner(existingFile);
                // A subfolder is removed only if it is empty after the recursive pass, so a file
                // that failed to delete keeps its folder.
                if (existingFile.listFiles() != null && existingFile.listFiles().length == 0) {
                    if (existingFile.delete()) {
                        existingFile.delete();
                    }
                }
            }
        }
    }


    /**
     * Halves both sides with integer truncation: 1081x1921 becomes 540x960. Scaling uses no
     * filtering, and any drawable that is not a BitmapDrawable makes the cast throw.
     */
    private Drawable resize(Drawable image) {
        Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.5), (int) (bitmap.getHeight() * 0.5), false);
        return new BitmapDrawable(getResources(), resized);
    }

    /**
     * Sends the photo through ACTION_SEND. A left or right tilt shares its own capture until the
     * first rotate, then myscreen.jpg; portrait shares myscreen.jpg. For landscape or no matched
     * tilt, no stream is attached.
     */
    private void Share() {

        Intent share = new Intent(Intent.ACTION_SEND);

        portraituri = Uri.fromFile(file);
        land90uri = Uri.fromFile(fileright);
        land270uri = Uri.fromFile(fileleft);


        share.setType("image/jpeg");
        // The non-short-circuit & on two booleans gives the same result as && here.
        if (isRight & hasBeenClicked) {
            share.putExtra(Intent.EXTRA_STREAM, portraituri);
        } else if (isLeft & hasBeenClicked) {

            share.putExtra(Intent.EXTRA_STREAM, portraituri);


        } else if (isRight & !hasBeenClicked) {

            share.putExtra(Intent.EXTRA_STREAM, land90uri);

        } else if (!hasBeenClicked & isLeft) {

            share.putExtra(Intent.EXTRA_STREAM, land270uri);


        } else if (isPortrait) {
            share.putExtra(Intent.EXTRA_STREAM, portraituri);
        }

        // The chooser makes the user pick a target app on every share.
        startActivity(Intent.createChooser(share, "Share"));
    }


    public void onPause() {
        // The ad is paused before super.onPause, and resumed only after super.onResume.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }

        // The view must hold focus in touch mode, or the key listener below never receives the
        // back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one press opens a single dialog even though both
                // down and up events arrive. Returning true consumes the back key; every other key
                // returns false and passes on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    // "yes" empties DualCamm, removes the fragment and restores the frame image,
                    // but unlike onCancel it neither clears the image view nor restarts the
                    // camera; "no" only closes the dialog.
                    CustomDialogClass cdd = new CustomDialogClass(getActivity());
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    cdd.show();
                    cdd.yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cleaner();

                            // commit is asynchronous: the removal happens on a later pass of the
                            // main thread, after this handler returns.
                            getActivity().getFragmentManager().beginTransaction().remove(EditSavePhotoFragment.this).commit();
                            if (Global.isfragment) {
                                Global.frameImage.setVisibility(View.VISIBLE);
                                Global.isfragment = false;
                            }
                            cdd.dismiss();
                        }
                    });
                    cdd.no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cdd.cancel();


                        }
                    });

                    return true;
                }
                return false;
            }
        });

    }


    /**
     * Needs the fragment's view to exist, so it is called only from onViewCreated.
     */
    private void createAdmobBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView = getView().findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
    }

    /**
     * The ad view is destroyed together with the fragment's view, which releases its resources.
     */
    public void onDestroyView() {
        super.onDestroyView();
        if (mAdView != null) {
            mAdView.destroy();
        }

    }


    /**
     * Hashes the string's bytes in the platform default charset. A 16-byte digest becomes 32
     * lowercase hex characters. A null Text throws inside the try, so the result is then the empty
     * string.
     */
    public static String getMD5(String Text) {
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(Text.getBytes());
            byte[] hash = md.digest();
            // The signum of 1 keeps the value positive; %032x keeps the leading zeros, so the
            // result is always 32 hex characters.
            digest = String.format("%032x", new BigInteger(1, hash));
            return digest;
        } catch (Exception e) {

        }
        return digest;
    }

    @SuppressWarnings("deprecation")
    public String getDeviceId() {
        // The ANDROID_ID string is hashed, then upper-cased, so the ID is 32 hex characters in
        // capitals.
        String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        return getMD5(android_id).toUpperCase();
    }

    /**
     * Reverses the right-tilt turn of turnPortrait: it rotates from -90 back to 0 degrees while
     * shrinking from 2x to 1x. The pivot is the view's centre in pixels, read from its current
     * size.
     */
    private void turnRight90() {

        AnimationSet animation_set_to_be_performed = new AnimationSet(true);
            RotateAnimation rotateAnimation = new RotateAnimation(-90.0f, 0.0f, photoImageView.getWidth() / 2, photoImageView.getHeight() / 2);

            Animation scale_anim = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        scale_anim.setFillAfter(true);

            animation_set_to_be_performed.addAnimation(rotateAnimation);
            animation_set_to_be_performed.addAnimation(scale_anim);
            // The set's 300 ms duration overrides the children's durations, and fill-after keeps
            // the end transform once the animation stops.
            animation_set_to_be_performed.setDuration(300);
            animation_set_to_be_performed.setFillAfter(true);
            animation_set_to_be_performed.start();
            photoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoImageView.startAnimation(animation_set_to_be_performed);


    }


    /**
     * Turns the view a quarter turn, -90 degrees unless tilted left and +90 when tilted left,
     * while growing it to 2x. A 1080-pixel-wide view is drawn 2160 wide, so part of it falls
     * outside the screen.
     */
    private void turnPortrait() {
        AnimationSet animation_set_to_be_performed = new AnimationSet(true);


            // rotateAnim and rotateAnim1 are fields that are never reset, so the null checks below
            // add whichever rotation has been created by this or any earlier call.
            if (!isLeft) {
                rotateAnim1 = new RotateAnimation(0.0f, -90.0f, photoImageView.getWidth() / 2, photoImageView.getHeight() / 2);
            } else {
                rotateAnim = new RotateAnimation(0.0f, 90.0f, photoImageView.getWidth() / 2, photoImageView.getHeight() / 2);
            }
            Animation scale_anim = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            scale_anim.setFillAfter(true);
            if (rotateAnim1 != null) {
                animation_set_to_be_performed.addAnimation(rotateAnim1);
            }
            if (rotateAnim != null) {
                animation_set_to_be_performed.addAnimation(rotateAnim);
            }
            animation_set_to_be_performed.addAnimation(scale_anim);
            animation_set_to_be_performed.setDuration(300);
            animation_set_to_be_performed.setFillAfter(true);
            animation_set_to_be_performed.start();
            photoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoImageView.startAnimation(animation_set_to_be_performed);


    }


    /**
     * Reverses the left-tilt turn of turnPortrait: it rotates from +90 back to 0 degrees while
     * shrinking from 2x to 1x.
     */
    private void turnLeft270() {

        AnimationSet animation_set_to_be_performed = new AnimationSet(true);


            RotateAnimation rotateAnimation = new RotateAnimation(90.0f, 0.0f, photoImageView.getWidth() / 2, photoImageView.getHeight() / 2);
            Animation scale_anim = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scale_anim.setFillAfter(true);


            animation_set_to_be_performed.addAnimation(rotateAnimation);
            animation_set_to_be_performed.addAnimation(scale_anim);
            animation_set_to_be_performed.setDuration(300);
            animation_set_to_be_performed.setFillAfter(true);
            animation_set_to_be_performed.start();
            photoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoImageView.startAnimation(animation_set_to_be_performed);


    }


    private void initUI() {
        linearLayoutbottom.setVisibility(View.VISIBLE);
        linearLayoutlandscape.setVisibility(View.INVISIBLE);
    }

    /**
     * The null check on the bottom panel guards both visibility changes.
     */
    private void initLandscape() {
        if (linearLayoutbottom != null) {
            linearLayoutbottom.setVisibility(View.INVISIBLE);
            linearLayoutlandscape.setVisibility(View.VISIBLE);
        }
    }

/**
 * Uses the physical horizontal dpi rather than the logical density: with xdpi 320, 100 dp gives
 * 100 * 320 / 160 = 200 px.
 */
@RequiresApi(Build.VERSION_CODES.M)
public int dpToPx(int dp) {
    float px = dp * (getActivity().getResources().getDisplayMetrics().xdpi/ DisplayMetrics.DENSITY_DEFAULT);
    return Math.round(px);
}

/**
 * For a right tilt, the landscape panel becomes 100 dp wide and full height, pinned to the top and
 * end of its parent. It is turned 180 degrees so its buttons read the right way up, then shown in
 * place of the bottom panel.
 */
@RequiresApi(Build.VERSION_CODES.M)
    private void initLandscape90() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(100),
                ViewGroup.LayoutParams.MATCH_PARENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, linearLayoutlandscape.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, linearLayoutlandscape.getId());
        linearLayoutlandscape.setLayoutParams(layoutParams);
        linearLayoutlandscape.setRotation(180);


        if (linearLayoutbottom != null) {
            linearLayoutbottom.setVisibility(View.INVISIBLE);
            linearLayoutlandscape.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Discards the photo: it empties DualCamm, drops the bitmap, removes the fragment, clears
     * Global.isClicked, and restarts the SingleCamGL camera in landscape or portrait mode as
     * Global.isLand says.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCancel() {
        cleaner();
        if (photoImageView != null) {
            photoImageView.setImageBitmap(null);
            photoImageView.destroyDrawingCache();
        }
        getActivity().getFragmentManager().beginTransaction().remove(EditSavePhotoFragment.this).commit();
        Global.isClicked = false;
        if (Global.isfragment) {
            Global.frameImage.setVisibility(View.VISIBLE);
            Global.isfragment = false;
        }

        // The restart applies only when the host activity is exactly SingleCamGL; a subclass fails
        // this equals check.
        if (getActivity().getClass().equals(SingleCamGL.class)) {
            singleCamGL = (SingleCamGL) getActivity();
            if (!Global.isLand) {
                singleCamGL.restart();
            } else {
                singleCamGL.restartLand();
            }
        }


        // This line runs last, so the frame image always ends up invisible, even when the
        // isfragment branch above made it visible.
        Global.frameImage.setVisibility(View.INVISIBLE);
        getActivity().getFragmentManager().beginTransaction().remove(EditSavePhotoFragment.this).commit();

    }

    public void onShare() {

        Share();
    }

    /**
     * Toggles only for a left or right tilt. The first press turns the image to portrait, swaps to
     * the landscape panel and turns the bottom buttons (90 degrees for a left tilt, 270 for a
     * right one). The next press undoes all of it. Portrait, landscape or no matched tilt does
     * nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRotate() {
        if (isLeft) {
            if (!hasBeenClicked) {
                turnPortrait();
                initLandscape();
                save.setRotation(90);
                rotate.setRotation(90);
                share.setRotation(90);
                cancel.setRotation(90);
            } else {
                turnLeft270();
                initUI();
                save.setRotation(0);
                rotate.setRotation(0);
                share.setRotation(0);
                cancel.setRotation(0);
            }
            // The flag flips only after the animation and layout change, so each branch above
            // reads the state from before this press.
            hasBeenClicked = !hasBeenClicked;
        } else if (isRight) {

            if (!hasBeenClicked) {
                turnPortrait();
                initLandscape90();

                save.setRotation(270);
                rotate.setRotation(270);
                share.setRotation(270);
                cancel.setRotation(270);
            } else {
                turnRight90();
                initUI();
                save.setRotation(0);
                rotate.setRotation(0);
                share.setRotation(0);
                cancel.setRotation(0);
            }

            hasBeenClicked = !hasBeenClicked;
        }

    }


    public void onSave() {
        // The copy is named IMG_ followed by the current local time as yyyyMMdd_HHmmss; two saves
        // in the same second would write to the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File folder = new File(Environment.getExternalStorageDirectory() + "/DualCamera");
        boolean doSave = true;
        // doSave becomes false only if DualCamera is missing and mkdirs fails.
        if (!folder.exists()) {
            doSave = folder.mkdirs();
        }
        if (doSave) {
            {
                // This local file shadows the field but names the same path; the copy below reads
                // this.file.
                final File file = new File(Environment.getExternalStorageDirectory() + "/DualCamm/myscreen.jpg");
                final File savedFile = new File(Environment.getExternalStorageDirectory() + "/DualCamera/" + "IMG_" + timeStamp + ".jpg");
                InputStream in = null;
                OutputStream out = null;
                // If myscreen.jpg is missing, no copy is made, but the scan, cleanup and fragment
                // removal below still run.
                if (this.file.exists()) {
                    try {

                        portraituri = Uri.fromFile(this.file);
                        land90uri = Uri.fromFile(fileright);
                        land270uri = Uri.fromFile(fileleft);

                        // Pick the captured image that matches the current orientation
                        if (isRight & hasBeenClicked) {
                            in = new FileInputStream(this.file);
                        } else if (isLeft & hasBeenClicked) {
                            in = new FileInputStream(this.file);
                        } else if (isRight & !hasBeenClicked) {
                            in = new FileInputStream(fileright);
                        } else if (isLeft & !hasBeenClicked) {
                            in = new FileInputStream(fileleft);
                        } else {
                            // Portrait, or no tilt matched: the default capture that is shown.
                            in = new FileInputStream(this.file);
                        }
                        out = new FileOutputStream(savedFile);
                        // Copies in 1024-byte chunks; read returns -1 at the end of the stream,
                        // which stops the loop.
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        // Nothing was saved: the captures and this panel stay for another try.
                        return;
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The frame image is made visible here, but the later setVisibility call leaves it
                // invisible.
                if (Global.isfragment) {
                    Global.frameImage.setVisibility(View.VISIBLE);
                    Global.isfragment = false;
                }
            }

        } else {
            // DualCamera could not be made: nothing is saved, and the captures stay.
            return;
        }
        // Built from the same timeStamp, so it names the file the copy above wrote.
        final File savedFile = new File(Environment.getExternalStorageDirectory() + "/DualCamera/" + "IMG_" + timeStamp + ".jpg");

        // The scan registers the new file with the media store so galleries list it. It runs even
        // when there was no capture to copy.
        MediaScannerConnection.scanFile(getActivity(),
                new String[]{savedFile.getPath()},
                new String[]{"image/jpeg"}, null);
        // Captures are deleted only after the copy and the scan request, because the copy reads
        // from DualCamm.
        cleaner();
        if (photoImageView != null) {
            photoImageView.setImageBitmap(null);
            photoImageView.destroyDrawingCache();
        }

        // Restarts the camera the same way onCancel does, so the next capture starts fresh.
        if (getActivity().getClass().equals(SingleCamGL.class)) {
            singleCamGL = (SingleCamGL) getActivity();
            if (!Global.isLand) {
                singleCamGL.restart();
            } else {
                singleCamGL.restartLand();
            }
        }


        Global.frameImage.setVisibility(View.INVISIBLE);
        getActivity().getFragmentManager().beginTransaction().remove(EditSavePhotoFragment.this).commit();

    }

    /**
     * Buttons of the bottom panel and the landscape panel map to the same handlers, so either
     * panel gives the same actions. API level M is required because onRotate may call
     * initLandscape90.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.save_photo:
                onSave();
                break;

            case R.id.save_photo1:
                onSave();
                break;

            case R.id.cancel:
                onCancel();
                break;

            case R.id.cancel1:
                onCancel();
                break;
            case R.id.share:
                onShare();
                break;
            case R.id.share1:
                onShare();
                break;
            case R.id.rotate:
                onRotate();
                break;
            case R.id.rotate1:
                onRotate();
                break;

        }


    }
}
