/*
 * Acts as a launch screen that plays a zoom animation, gathers camera, storage and audio
 * permissions plus notification listener access, then opens one of three camera activities and
 * finishes. Each resume waits 300 ms and calls isStoragePermissionGranted. That method either
 * routes the device or requests the four permissions. onRequestPermissionsResult then refreshes
 * the listener-access flag and, if everything is granted but access is off, shows the access
 * dialog. The dialog's yes button opens the listener settings screen, and the next resume repeats
 * the check. Routing compares Build.MANUFACTURER and Build.MODEL against three string-array
 * resources loaded in onCreate.
 */
package beltabex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import beltabex.JointClassesUtils.CustomDialogClass;
import beltabex.otherdevices.DualCamGL;
import beltabex.samsung.R;
import beltabex.samsung.SamsungDual;
import beltabex.singlecam.SingleCamGL;

import java.util.Arrays;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.M)
public class InitActivity extends Activity {
    public static final String TAG = "InitActivity";
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    /**
     * Filled from resources in onCreate; contains uses exact, case-sensitive string equality, so a
     * listed model must match Build.MODEL verbatim.
     */
    List<String> samsungdev, othermanufacturers, othermodel;
    /**
     * isEnabledNLS is refreshed only from isEnabled, in onRequestPermissionsResult or the pre-API
     * 23 branch. On API 23 and up it starts false, so the first check always requests permissions
     * even when they are already granted.
     */
    private boolean isEnabledNLS = false, pendingDialog = false;
    boolean isPermissionForAllGranted = false;
    String manufacturer = Build.MANUFACTURER;
    String deviceName = Build.MODEL;

    /**
     * Requested together under code 101, and the same four are tested one by one in
     * isStoragePermissionGranted, so adding a permission here needs a matching test there.
     */
    final String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
                };
    private boolean isShowing = false;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // raw system UI visibility flags (fullscreen plus 0x8)
        getWindow().getDecorView().setSystemUiVisibility(12);
        setContentView(R.layout.initial_activity);

        // onCreate runs before onResume, so these lists are set before the delayed check reads
        // them.
        samsungdev = Arrays.asList(getResources().getStringArray(R.array.models_array));
        othermanufacturers = Arrays.asList(getResources().getStringArray(R.array.othermanufacturers));
        othermodel = Arrays.asList(getResources().getStringArray(R.array.othermodels));
        ImageView imageView = findViewById(R.id.imageView);
        Animation animZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);

        imageView.startAnimation(animZoomIn);


    }

    @Override
    protected void onResume() {

        super.onResume();
            // The check runs 300 ms after every resume, including a return from the listener
            // settings screen, which is how newly granted access gets picked up.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    isStoragePermissionGranted();
                }
            }, 300);
    }

    /*PERMISSION CODE START*/
    private boolean isEnabled() {
        // Returns true if any enabled listener package name contains this app's package name as a
        // substring; with no enabled listeners the loop never runs and the result is false.
        boolean enabled = false;
        // check whether this app has notification listener access
        for (String listenerPackage: NotificationManagerCompat.getEnabledListenerPackages(this)) {
            if (listenerPackage.contains(getPackageName())) {
                enabled = true;
            }
        }
        return enabled;
    }

    /**
     * Shows the custom access dialog, wires its two buttons and returns true in every case.
     * Declining shows a toast, cancels this dialog and posts a fresh one 500 ms later, so the user
     * cannot go on without visiting settings. isShowing stays true through that cycle because the
     * new call sets it again.
     */
    private boolean notificationDialog() {
        final CustomDialogClass dialog = new CustomDialogClass (this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        dialog.yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the user returns from settings, onResume re-runs the permission and access
                // check, and the dialog comes back while access is still off.
                isShowing = false;
                startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
                dialog.dismiss();
            }
        });

        dialog.no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(InitActivity.this, "Notification Access is mandatory",Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        notificationDialog();
                    }
                }, 500);
                dialog.cancel();
            }
        });

        // isShowing keeps onRequestPermissionsResult from opening a second dialog while this one
        // is up; opening the settings screen resets it.
        isShowing = true;return true;
    }

    /**
     * Routes only when all four permissions are granted and isEnabledNLS is true. Otherwise it
     * requests the permissions again with code 101 and leaves the access dialog to
     * onRequestPermissionsResult.
     */
    public void isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(InitActivity.this,
                    Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED
                    && (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
                    && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
                    && (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED)
                    && isEnabledNLS){
                //permission is granted
                // if device is in the Samsung model list start SamsungDual camera
                if (manufacturer.equals("samsung")) {
                    // Example: manufacturer samsung with a model listed in models_array opens
                    // SingleCamGL on API 28 (P) or higher, and SamsungDual on API 23 to 27. An
                    // unlisted Samsung model goes to SingleCamGL. The manufacturer test compares
                    // with equals and is case-sensitive.
                    if (samsungdev.contains(deviceName)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                            // Every route finishes this activity, so back from the camera screen
                            // leaves the app instead of routing again.
                            startActivity(new Intent(InitActivity.this, SingleCamGL.class));
                            finish();
                        }else{
                        startActivity(new Intent(InitActivity.this, SamsungDual.class));
                        finish();}
                    } else {
                        startActivity(new Intent(InitActivity.this, SingleCamGL.class));
                        finish();
                    }
                    //if any other manufacturer
                } else if (othermanufacturers.contains(manufacturer)) {
                    // A manufacturer listed in othermanufacturers gets SingleCamGL whatever its
                    // model; othermodel is consulted only for manufacturers not listed there and
                    // not samsung.
                    startActivity(new Intent(InitActivity.this, SingleCamGL.class));
                    finish();
                    //if device is in model list
                } else if (othermodel.contains(deviceName)) {
                    startActivity(new Intent(InitActivity.this, SingleCamGL.class));
                    finish();
                }else {
                    // Devices that match no list get the DualCamGL screen.
                    startActivity(new Intent(InitActivity.this, DualCamGL.class));
                    finish();
                }
                // finish does not end the method, so this log line still runs after the chosen
                // activity has been started.
                Log.v(TAG,"Permission is granted");

            } else {
                Log.v(TAG,"Permission is revoked");
                // The system reports the outcome to onRequestPermissionsResult under the same code
                // 101.
                ActivityCompat.requestPermissions(InitActivity.this, permissions, 101);

            }

        } else { //permission is automatically granted on sdk<23 upon installation
            // Below API 23 permissions are granted at install, so only listener access gates
            // routing. This branch has no API 28 case and sends a listed Samsung model straight to
            // SamsungDual.
            isEnabledNLS = isEnabled();
            if (!isEnabledNLS){notificationDialog();}
            else if (manufacturer.equals("samsung")) {
                if (samsungdev.contains(deviceName)) {
                    startActivity(new Intent(InitActivity.this, SamsungDual.class));
                    finish();
                } else {
                    startActivity(new Intent(InitActivity.this, SingleCamGL.class));
                    finish();
                }
            } else if (othermanufacturers.contains(manufacturer)) {
                startActivity(new Intent(InitActivity.this, SingleCamGL.class));
                finish();
            } else if (othermodel.contains(deviceName)) {
                startActivity(new Intent(InitActivity.this, SingleCamGL.class));
                finish();
            }else {
                startActivity(new Intent(InitActivity.this, DualCamGL.class));
                finish();
            }
        }
    }

    /**
     * Handles only request code 101; results for any other code fall through the switch with no
     * effect.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 101:

                // An empty grantResults array or a length mismatch counts as not granted. Example:
                // results granted, granted, denied, granted clear the flag at index 2, and the
                // later grants do not set it back.
                if (grantResults.length > 0 && permissions.length == grantResults.length) {
                    isPermissionForAllGranted = true;
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            isPermissionForAllGranted = false;
                        }

                    }
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    isPermissionForAllGranted = false;
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                // Access is read here because this is where isEnabledNLS is refreshed on API 23
                // and up. The dialog opens only when every permission is granted, access is still
                // off, and no dialog is already showing.
                isEnabledNLS = isEnabled();
                if(isPermissionForAllGranted && !isEnabledNLS &&!isShowing){notificationDialog();}
        }
    }


}
