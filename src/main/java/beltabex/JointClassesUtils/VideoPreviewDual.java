/*
 * Shows the dual-camera clip at DualCamm/VID_.mp4 in a looping VideoView, with a banner ad and
 * save, share, cancel and rotate buttons. onViewCreated reads the tilt from
 * SensorOrientationChangeNotifier into the isRight, isLeft and isPortrait flags. onRotate then
 * locks a matching landscape orientation and toggles hasBeenClicked, and onShare uses both to
 * decide whether to write a rotated copy with mp4parser and which file to send. Save copies the
 * clip into a timestamped file under DualCamera and has the media scanner index it. Save, cancel
 * and the back-key dialog each empty DualCamm, return a landscape activity to portrait, bring back
 * Global.frameImage when Global.isfragment is set, and remove the fragment.
 */
package beltabex.JointClassesUtils;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.TrackHeaderBox;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.util.Matrix;
import com.googlecode.mp4parser.util.Path;

import beltabex.samsung.R;
import beltabex.samsung.Utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoPreviewDual extends Fragment implements View.OnClickListener {


    public static final String BITMAP_KEY = "bitmap_byte_array";
    public static final String TAG = "VideoPreviewDual";
    VideoView videoView;
    private Uri uri;
    Button save,share,cancel,rotate;
    Uri rotateUri;
    File clipFile;
    File newFile;
    LinearLayout linearLayoutlandscape,linearLayoutbottom;
    /**
     * Tilt flags, set once in onViewCreated. isRight and isLeft choose the landscape lock in
     * onRotate and the matrix in rotate.
     */
    private boolean isRight=false;

    private boolean isLeft=false;
    private boolean isLandscape=false;
    private boolean isPortrait=false;
    private RelativeLayout relativeLayout;
    /**
     * Scratch value for the forward jump in onScrollRight.
     */
    int currentPosition;
    int mCurrentposition = 0;
    /**
     * Playback position in milliseconds, shared by the touch pause, the forward jump and
     * onPause/onResume. It starts at 0, so the first onResume seeks to the start.
     */
    private int stopPosition;
    private AdView mAdView;
    /**
     * Rotate toggle: false until the first rotate press, then flipped on every press. onShare
     * writes the rotated copy only while it is true.
     */
    private boolean hasBeenClicked=false;
    public static Fragment newInstance() {

        return new VideoPreviewDual();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.videopreview, container,
                false);

        return rootView;
    }


    /**
     * Reads the tilt, wires the buttons and starts looping playback. The portrait check runs
     * before the buttons are wired because it decides whether rotate gets a click listener at all.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Utils.build(getActivity().getWindow());
        if (SensorOrientationChangeNotifier.getInstance().isPortrait()){
            isPortrait=true;

        }
        // Both paths are fixed: the recorder's clip and the target for the rotated copy. Nothing
        // here checks that either exists.
        clipFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DualCamm/VID_.mp4");
        newFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DualCamm/VID_Rotated.mp4");

        relativeLayout=view.findViewById(R.id.relativeL);
        linearLayoutlandscape=view.findViewById(R.id.linearley);
        linearLayoutbottom=view.findViewById(R.id.linearlayoutbottom);
        // createAdmobBanner finds the ad view through getView(), which already returns this view
        // once onViewCreated runs.
        createAdmobBanner();

        save = view.findViewById(R.id.save_photo);
        save.setOnClickListener(this);

        share = view.findViewById(R.id.share);
        share.setOnClickListener(this);


        cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        rotate = view.findViewById(R.id.rotate);
        // In portrait the rotate button is greyed out and never gets a listener, so onRotate can
        // only be reached from a non-portrait start.
        if (isPortrait){
            rotate.setEnabled(false);
            rotate.setTextColor(Color.GRAY);

        }else {
            rotate.setEnabled(true);
            rotate.setOnClickListener(this);
        }

        // When the camera's frame image is showing, it is hidden under this preview, and
        // Global.isfragment records that so that cancel, save or the back dialog can show it
        // again.
        if (Global.frameImage.getVisibility()== View.VISIBLE){
            Global.frameImage.setVisibility(View.GONE);
            Global.isfragment=true;

        }

        // A right tilt wins over a left one, and the landscape branch runs only when neither tilt
        // reports.
        if (SensorOrientationChangeNotifier.getInstance().tiltRight()){
            isRight =true;
        }else if (SensorOrientationChangeNotifier.getInstance().tiltLeft()){
            isLeft =true;
        }else if (!SensorOrientationChangeNotifier.getInstance().isPortrait()){
            if (SensorOrientationChangeNotifier.getInstance().isLandscape()){
                isLandscape=true;
            }else if (SensorOrientationChangeNotifier.getInstance().isPortrait()){
                isPortrait=true;
            }
        }


        videoView = view.findViewById(R.id.video);


        // The URI is parsed from the bare file path, so it carries no scheme, only the path.
        uri = Uri.parse(String.valueOf(clipFile));
        videoView.setVideoURI(uri);

        videoView.start();
        videoView.setZOrderOnTop(true);
        videoView.setZOrderMediaOverlay(true);
        // Restarting on completion makes the clip loop, and the z-order calls are repeated so the
        // video surface stays drawn above the window.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.start();
                videoView.setZOrderOnTop(true);
                videoView.setZOrderMediaOverlay(true);
            }
        });


       videoView.start();
        videoView.setZOrderOnTop(true);
        videoView.setZOrderMediaOverlay(true);


        // Every touch on the layout goes to the gesture helper first and then pauses and resumes
        // playback. Of the scroll and swipe callbacks, only a scroll to the right acts: it jumps
        // ten seconds ahead.
        relativeLayout.setOnTouchListener(new  GestureHelper() {
            @Override
            public void onScrollLeft() {
                super.onScrollLeft();
            }

            @Override
            public void onScrollRight() {
                super.onScrollRight();
                currentPosition=videoView.getCurrentPosition();

                // The jump is 10000 ms past the current position, so 3000 becomes 13000. seekTo
                // receives that value without any check against the clip length.
                currentPosition=videoView.getCurrentPosition()+ 10000;
                videoView.seekTo(currentPosition);
                // Playback resumes on release from where the jump reached.
                stopPosition = currentPosition;
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The gesture detector sees each event before the switch. A right scroll during
                // the touch therefore updates stopPosition before ACTION_UP reads it.
                mGestureDetector.onTouchEvent(event);
                // Pause while touched, resume from the same position on release
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        stopPosition= videoView.getCurrentPosition();
                        videoView.pause();
                        return true;
                    case MotionEvent.ACTION_UP:
                        videoView.seekTo(stopPosition);
                        videoView.start();
                        return true;
                }
                // Every action, moves included, is consumed, which keeps the layout receiving the
                // rest of the gesture after ACTION_DOWN.
                return true;
            }
        });


        // The seek-complete listener is empty, so seeks trigger no follow-up action.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer)
            {

                mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
                {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {

                    }
                });
            }
        });

    }

    /**
     * Builds a default request and loads it into the layout's adView. onDestroyView destroys that
     * same view.
     */
    private void createAdmobBanner() {

        AdRequest ad = new AdRequest.Builder()
                .build();

        mAdView = getView().findViewById(R.id.adView);

        mAdView.loadAd(ad);

    }

    /**
     * Portrait button layout. One params object is set on all four buttons, so any change to it
     * affects them together.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initUI() {

        // The four buttons share the width equally; set their height and margins

        LinearLayout.LayoutParams saveButtonParams = new LinearLayout.LayoutParams(0, dpToPx(45), 1);
        // Margins here are raw pixels; only the height goes through dpToPx.
        saveButtonParams.setMargins(10, 0, 10, 0);
        saveButtonParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        save.setLayoutParams(saveButtonParams);
        rotate.setLayoutParams(saveButtonParams);
        cancel.setLayoutParams(saveButtonParams);
        share.setLayoutParams(saveButtonParams);

    }

    /**
     * Scales by the screen's horizontal physical dpi over the 160 dpi baseline, not by the logical
     * density. With an xdpi of 320 the ratio is 2.0 and 45 dp gives 90 px. Fractional ratios are
     * rounded: 45 × 2.65 = 119.25 gives 119.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public int dpToPx(int dp) {

        float ratio = getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * ratio);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initLandscape() {

        // The four buttons share the width equally; set their height and margins

        LinearLayout.LayoutParams saveButtonParams = new LinearLayout.LayoutParams(0, dpToPx(45), 1);
        // Same as initUI except that the side margins are 100 px instead of 10, which spaces the
        // buttons wider.
        saveButtonParams.setMargins(100, 0, 100, 0);
        saveButtonParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        save.setLayoutParams(saveButtonParams);
        rotate.setLayoutParams(saveButtonParams);
        cancel.setLayoutParams(saveButtonParams);
        share.setLayoutParams(saveButtonParams);

    }

    @Override
    public void onPause() {
        Log.d(TAG,"onPause called");
        super.onPause();
        // The position is saved before pausing so that onResume can seek back to it.
        stopPosition=  videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume called");
        videoView.seekTo(stopPosition);
        videoView.start();
        // Key events reach the OnKeyListener only while the root view holds focus, so focus is
        // requested again on every resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key opens the dialog, and returning true consumes
                // that event. Every other key event is passed on.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ){
                    final CustomDialogClass cdd=new CustomDialogClass(getActivity());
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    cdd.show();
                    cdd.yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Yes does what onCancel does, except that it leaves Global.isClicked
                            // untouched and dismisses the dialog.
                            cleaner();
                            getActivity().getFragmentManager().beginTransaction().remove(VideoPreviewDual.this).commit();
                            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                            if (Global.isfragment){
                                Global.frameImage.setVisibility(View.VISIBLE);
                                Global.isfragment=false;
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
                else{
                    return false;
                }
            }
        });


    }
    /**
     * Called only from onShare, when the start was not portrait and the rotate toggle is on. With
     * neither tilt flag set, no matrix changes and the output is a rebuilt copy of the original.
     */
    private void rotate(){
        try {
            // Builds the output from VID_.mp4 and writes it to VID_Rotated.mp4. The matrix is set
            // on the movie, the movie header (mvhd) and the track header (tkhd) found at
            // moov/trak: a quarter turn clockwise for a right tilt and counterclockwise for a left
            // one, as the right and left photo captures turn. On IOException the partial file is
            // removed and Share falls back to the original file.
            Movie movie = MovieCreator.build(String.valueOf(clipFile));

            if (isRight) {
                movie.setMatrix(Matrix.ROTATE_90);
            } else if (isLeft) {
                movie.setMatrix(Matrix.ROTATE_270);

            }
            Container out = new DefaultMp4Builder().build(movie);

            MovieHeaderBox mvhd = (MovieHeaderBox) Path.getPath(out, "moov/mvhd");
            if (isRight) {
                mvhd.setMatrix(Matrix.ROTATE_90);
            } else if (isLeft) {
                mvhd.setMatrix(Matrix.ROTATE_270);
            }

            // Path.getPath returns the first trak box, so if there is more than one track, only
            // the first track's header gets the matrix.
            TrackHeaderBox tkhd = ((TrackBox) Path.getPath(out, "moov/trak")).getTrackHeaderBox();
            if (isRight) {
                tkhd.setMatrix(Matrix.ROTATE_90);
            } else if (isLeft) {
                tkhd.setMatrix(Matrix.ROTATE_270);
            }
            // FileOutputStream truncates any earlier VID_Rotated.mp4, so each share rewrites it
            // from the original clip.
            FileChannel fc = new FileOutputStream(newFile).getChannel();
            out.writeContainer(fc);

            fc.close();

        }
        catch (IOException e) {
            Log.e("test", "some exception", e);
            newFile.delete();
        }

    }
    /**
     * Sends the clip through a chooser as video/mp4. rotateUri falls back to the original clip
     * when the rotated file is missing, for example after rotate() deleted it on failure. The
     * rotated file is attached only when the toggle is on and a tilt flag is set. Every other
     * combination, portrait included, attaches VID_.mp4.
     */
    private void Share(){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri videofile= Uri.fromFile(clipFile);
        rotateUri=newFile.exists() ? Uri.fromFile(newFile) : videofile;
        shareIntent.setType("video/mp4");
        if(isRight & hasBeenClicked)
        {

            shareIntent.putExtra(Intent.EXTRA_STREAM,rotateUri);

        }else if(isLeft & hasBeenClicked){
            shareIntent.putExtra(Intent.EXTRA_STREAM,rotateUri);

        }  else if(isRight & !hasBeenClicked){
            shareIntent.putExtra(Intent.EXTRA_STREAM,videofile);

        }else if(!hasBeenClicked & isLeft){
            shareIntent.putExtra(Intent.EXTRA_STREAM,videofile);
        }


        else {
            shareIntent.putExtra(Intent.EXTRA_STREAM,videofile);
        }
        startActivity(Intent.createChooser(shareIntent,"Share"));



    }




    /**
     * Re-applies the button params for the orientation the activity's resources now report:
     * portrait gets the 10 px margins, any other orientation the 100 px ones.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            initUI();
        } else {
            initLandscape();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This also runs after save, cancel or the back dialog remove the fragment, so the folder
        // is emptied again. On an already empty folder, cleaner finds nothing to delete.
        cleaner();
        if (this.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The ad view is destroyed with the fragment's view, after the folder cleanup and the
        // orientation reset.
        if (mAdView != null){
            mAdView.destroy();
        }
    }

    // Deletes the temporary files in the DualCamm folder.
    private void cleaner(){
        // Always the DualCamm root, so clipFile, newFile and any other file in that folder are
        // removed together.
        cleaner(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DualCamm/"));
    }

    private void cleaner(File folder){

        // Empties the folder. Files are deleted outright, and a subfolder is emptied the same way,
        // then deleted once it lists as empty.
        File[]  files = folder.listFiles();

        // listFiles returns null when the folder is missing or is not a directory, so an absent
        // DualCamm causes no action.
        if (files == null){return;}

        for (File f : files){

            if (f.isFile()) {
                boolean deleted = f.delete();
                if (deleted){f.delete();}
            }

            else {
                cleaner(f);
                // The subfolder is deleted only when it lists as empty. If a file inside it could
                // not be deleted, the subfolder stays.
                if (f.listFiles() != null) {
                    if (f.listFiles().length == 0) {
                        boolean deleted = f.delete();
                        if (deleted) {
                            f.delete();
                        }
                    }
                }
            }

        }
    }


    /**
     * Discards the recording. The folder is emptied before the fragment is removed, and then
     * Global.isClicked is cleared and the hidden frame image comes back.
     */
    public void onCancel(){
        cleaner();
        if (this.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
        Global.isClicked=false;
        if (Global.isfragment){
            Global.frameImage.setVisibility(View.VISIBLE);
            Global.isfragment=false;
        }

    }

    /**
     * The rotated copy is written just before sharing, and only when the start was not portrait
     * and the toggle is on. The share runs if either file exists and does nothing when neither
     * does.
     */
    public void onShare(){
        if (!isPortrait) {
            if (hasBeenClicked){
                rotate();
            }
        }

        if (clipFile.exists()){
            Share();
        }else if (newFile.exists()){
            Share();
        }

    }

    /**
     * The first press locks a right tilt to reverse landscape and a left tilt to landscape, then
     * applies the landscape margins. The next press returns to portrait whatever the current
     * orientation. Every press flips hasBeenClicked, so with no tilt flag set the first press
     * changes nothing on screen but still turns the toggle on.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRotate(){
        if(!hasBeenClicked){
            if(isRight)
            {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

                initLandscape();
            }else if(isLeft){
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                initLandscape();
            }
        }else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            initUI();
        }else{
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            initUI();
        }


        hasBeenClicked=!hasBeenClicked;
    }

    public void onSave(){
        // The pattern puts year, month and day before hour, minute and second, so names sort by
        // time. Two saves in the same second map to the same name, and the later copy overwrites
        // the earlier one.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        uri.getPath();

        File folder = new File(Environment.getExternalStorageDirectory() +
                "/DualCamera");

        boolean success = true;
        if (!folder.exists()) {
            // mkdirs also creates any missing parents. A failed create leaves success false and
            // leads to the early return below.
            success = folder.mkdirs();
        }




        if (success) {
            File currentFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DualCamm/VID_.mp4");


            // This local newFile hides the field, so the rotated copy is not copied here and is
            // removed by cleaner with the rest of DualCamm.
            File newFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DualCamera/" + "VID_" + timeStamp + ".mp4");

            if (currentFile.exists()) {
                InputStream in = null;
                OutputStream out = null;
                try {

                    in = new FileInputStream(currentFile);
                    out = new FileOutputStream(newFile);

                    byte[] buffer = new byte[1024];
                    int read;
                    // read returns -1 at end of file, which ends the loop. The 1024-byte buffer
                    // bounds each write to at most that many bytes.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Nothing was saved: the recording and this preview stay for another try.
                    return;
                } finally {


                    // Each stream is closed in its own try, so a failure closing the input still
                    // lets the output close.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException exi) {
                            exi.printStackTrace();
                        }
                    }


                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException exo) {
                            exo.printStackTrace();
                        }
                    }

                }

            }
            // The frame image is restored only on this path, where the DualCamera folder exists or
            // was created.
            if (Global.isfragment){
                Global.frameImage.setVisibility(View.VISIBLE);
                Global.isfragment=false;
            }

        } else {
            // DualCamera could not be made: nothing is saved, and the recording stays.
            return;
        }

        // The same timestamped path is rebuilt here, so the scanner indexes exactly the file the
        // copy wrote.
        File savedFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DualCamera/" + "VID_" + timeStamp + ".mp4");
        // The scan runs even when there was no recording to copy, using the same timestamped path.
        MediaScannerConnection.scanFile(getActivity(), new String[]{savedFile.getPath()}, new String[]{"video/mp4"}, null);
        // Cleanup runs only after the copy has finished, since VID_.mp4 is the copy's source.
        cleaner();
        if (this.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Removing the fragment ends the preview; onDestroyView then runs its own cleanup as well.
        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
        Global.isClicked=false;

    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        // Dispatches by view id. Rotate arrives here only when it received a listener in a
        // non-portrait start.
        switch (v.getId())
        {
            case R.id.save_photo :
                onSave();
                break;

            case R.id.cancel :
                onCancel();
                break;

            case R.id.share:
                onShare();
                break;

            case R.id.rotate:
                onRotate();
                break;

        }

    }
}
