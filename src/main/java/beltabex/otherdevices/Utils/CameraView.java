/*
 * Shows a live camera preview as a full-screen textured quad drawn with OpenGL ES 1.x, and exposes
 * focus, flash, zoom and preview-frame controls. onResume creates a SurfaceTexture, opens the
 * camera on a dedicated handler thread, picks parameters and routes the preview into that texture.
 * Each new frame calls requestRender, and onDrawFrame then latches the frame with updateTexImage
 * and draws it cropped and rotated. The camera and the SurfaceTexture are shared between the UI
 * thread and the GL thread and guarded by the view's own monitor, and onPause or
 * releaseCameraAndPreview release the camera again.
 */
package beltabex.otherdevices.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES10;
import android.opengl.GLES11Ext;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;

import beltabex.JointClassesUtils.Global;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraView extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    private static final int CAMERA_ID = 0;

    /**
     * Set by oldOpenCamera on the handler thread and cleared by onPause or
     * releaseCameraAndPreview; a non-null value makes onResume return early.
     */
    private Camera camera;

    /**
     * Created by onResume and released by onPause; onSurfaceCreated and onDrawFrame read it on the
     * GL thread under the same lock.
     */
    private SurfaceTexture surfaceTexture;
    private GLSurfaceView glSurfaceView;
    private int textureId;
    public boolean isFlashOn;

    // camera variables
    private Camera.Size mPreviewSize = null;
    /**
     * Static, so every CameraView instance shares one toggle state; only setupCameraFlashLight
     * reads and flips it.
     */
    private static boolean isFlashLightON = false;
    /**
     * Null at first; after each onResume it holds the mode the camera reported, and the next
     * onResume asks for that mode again if the camera supports it.
     */
    private String mFlashMode = null;

    protected boolean mIsCameraBackForward = true;
    private CameraHandlerThread mThread = null;

    // image and buffer variables
    protected FloatBuffer vertBuff = ByteBuffer.allocateDirect(4 * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
            .put(new float[]{-1f, -1f, 0f, 1f, -1f, 0f, -1f, 1f, 0f, 1f, 1f, 0f});

    /**
     * Holds 4 vertices of 2 floats of 4 bytes each, 32 bytes in native order. It stays empty until
     * onSurfaceChanged fills it, and its pairs match, in order, the quad corners in vertBuff:
     * (-1,-1), (1,-1), (-1,1), (1,1).
     */
    protected FloatBuffer texBuff = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    /**
     * A Surface.ROTATION_* value from 0 to 3, set by onSizeChanged and refreshed by onDrawFrame in
     * landscape.
     */
    protected int orientation;

    Camera.Parameters cameraParam;

    public boolean isCameraBackForward() {
        return mIsCameraBackForward;
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Requests 8 bits each for red, green and blue, with no alpha, depth or stencil, and must
        // come before setRenderer; in WHEN_DIRTY mode a frame is drawn only when onFrameAvailable
        // requests one.
        setEGLConfigChooser(8, 8, 8, 0, 0, 0);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textureIds = new int[1];
        GLES10.glGenTextures(1, textureIds, 0);
        // textureId stays 0 until this runs on the GL thread. A SurfaceTexture that onResume
        // built before this is moved onto the new texture, the one onDrawFrame binds.
        textureId = textureIds[0];
        synchronized (this) {
            if (surfaceTexture != null) {
                surfaceTexture.detachFromGLContext();
                surfaceTexture.attachToGLContext(textureId);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        synchronized (this) {
            // A camera that is still open means no pause happened, and returning keeps it from
            // being opened twice.
            if (camera != null) {
                return;
            }
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);
            try {
                // Blocks until the handler thread has tried to open the camera, so camera is
                // either set or still null when this returns.
                newOpenCamera();
            } catch (Exception ex) {
                Log.e("ContentValues", "Unable to open camera " + CAMERA_ID + ": " + ex.getMessage());
            }

            // With camera still null, the next onResume tries again, because only an open camera
            // makes it return early.
            if (camera == null) {
                Toast.makeText(getContext(), "Failed to open camera", Toast.LENGTH_SHORT).show();
                return;
            }

            Camera.Parameters params = camera.getParameters();

            // Choose preview size
            List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();

            Collections.sort(supportedPreviewSizes, new SizeComparator());
            // SizeComparator sorts by width, largest first, so this is the widest size; for
            // example, widths 640, 1920 and 1280 give 1920.
            mPreviewSize = supportedPreviewSizes.get(0);

            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

            // Reapplies the mode remembered from the last resume; a mode the camera does not list
            // is only logged and never passed to setParameters.
            if (mFlashMode != null && (params.getSupportedFlashModes() != null)) {
                if (params.getSupportedFlashModes().contains(mFlashMode)) {
                    params.setFlashMode(mFlashMode);
                } else {
                    Log.i("ContentValues", "Camera flash mode: " + mFlashMode + " is not supported on this device.");
                }
            }
            // Remember the flash mode now in effect.
            mFlashMode = params.getFlashMode();

            params.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            params.setAutoExposureLock(false);
            params.setAutoWhiteBalanceLock(false);
            // Units are thousandths of a frame per second: 7000 to 30000 means 7 to 30 fps.
            // setParameters throws a RuntimeException if the device rejects any value set here,
            // so these three are set only where the camera lists them.
            List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
            if (fpsRanges != null) {
                for (int[] range : fpsRanges) {
                    if (range[0] == 7000 && range[1] == 30000) params.setPreviewFpsRange(7000, 30000);
                }
            }
            List<Integer> frameRates = params.getSupportedPreviewFrameRates();
            if (frameRates != null && frameRates.contains(10))
                params.setPreviewFrameRate(10);
            List<String> sceneModes = params.getSupportedSceneModes();
            if (sceneModes != null && sceneModes.contains("night"))
                params.set("scene-mode", "night");
            // Sets the rotation the camera records for captured pictures, taken from
            // getCameraDisplay.
            params.setRotation(getCameraDisplay());

            camera.setParameters(params);

            // set the surface texture to be the output for the camera preview
            try {
                // The preview must target the texture before startPreview; from then on, each
                // frame fires onFrameAvailable.
                camera.setPreviewTexture(surfaceTexture);
            } catch (IOException ioe) {
                throw new RuntimeException(ioe);
            }

            camera.startPreview();

        }

    }


    /**
     * Tries each camera id in order and returns the first back-facing camera that opens. An id
     * whose open throws is skipped, and if none opens, NoSuchElementException is thrown.
     */
    Camera getBackFacingCamera() throws NoSuchElementException {

        Camera camera = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i< Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    camera = Camera.open(i);
                    return camera;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }

        throw new NoSuchElementException("Can't find front camera.");
    }

    /**
     * Asks for camera-id 1 and a 640x480 preview through raw parameters; a rejection is only
     * printed, and onResume later sets its own preview size over this one.
     */
    void setFrontCamera(Camera cam) {
        Camera.Parameters params = cam.getParameters();

        // set camera params that make sense
        params.set("camera-id", 1);
        params.setPreviewSize(640, 480);
        try {
            cam.setParameters(params);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the handler thread, and any failure leaves camera null, which onResume then reports
     * with a toast.
     */
    private void oldOpenCamera() {
        try {
            camera = openCamera();
            setFrontCamera(camera);
        } catch (Exception ex) {
            Log.e("ContentValues", "Unable to open camera " + CAMERA_ID + ": " + ex.getMessage());
        }
    }

    /**
     * Opens the back camera; CameraView1 opens the front one.
     */
    protected Camera openCamera() {
        // Camera.open() with no id opens the first back-facing camera, which is also kept in
        // Global.camera.
        Global.camera = Camera.open();
        return Global.camera;
    }

    /**
     * Creates the handler thread once and reuses it on later resumes until onDetachedFromWindow
     * ends it.
     */
    private void newOpenCamera() {
        if (mThread == null) {
            mThread = new CameraHandlerThread();
        }

        // The caller holds the thread's monitor before posting, so the posted notify can run only
        // after openCamera is already waiting, and the wake-up is not lost.
        synchronized (mThread) {
            mThread.openCamera();
        }
    }

    @Override
    public void onPause() {
        synchronized (this) {
            // Stops the preview and drops the frame callback before release, so no frame reaches
            // the callback after the camera is gone.
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
            // onResume makes a new one.
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }

        }
        super.onPause();
    }

    public void autoFocus(Camera.AutoFocusCallback autoFocusCallback) {
        if (camera != null) {
            camera.autoFocus(autoFocusCallback);
        }
    }

    public void setPreviewCallback(Camera.PreviewCallback onPreviewFrameCallback) {
        // Frames arrive as byte arrays on the looper of the handler thread, because that thread
        // opened the camera.
        camera.setPreviewCallback(onPreviewFrameCallback);
    }

    public Camera.Size getPreviewSize() {
        return mPreviewSize;
    }

    /**
     * Reads the size from the camera's current parameters, so the camera must be open.
     */
    public Camera.Size getPictureSize() {
        Camera.Parameters params = camera.getParameters();
        return params.getPictureSize();
    }


    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // No preview size while the camera failed to open.
        if (mPreviewSize == null) {
            return;
        }
        boolean isPortrait = (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180);
        float imageRatio = (float) mPreviewSize.width / (float) mPreviewSize.height;
        float viewRatio = (float) width / (float) height;
        float scaleX = 1.0f;
        float scaleY = 1.0f;

        // In portrait the preview appears rotated, so the view's height takes the place of its
        // width.
        if (isPortrait)
            viewRatio = (float) height / (float) width;

        // Shrinks the texture span on one axis so the preview fills the view and the excess is
        // cropped evenly. For example, a 1920x1080 preview (ratio 1.78) in a portrait 1080x2160
        // view gives viewRatio 2.0, scaleY = 1.78 / 2.0 = 0.89 and calcY = 0.056, so t runs from
        // 0.056 to 0.944.
        if (viewRatio < imageRatio) {
            scaleX = viewRatio / imageRatio;
        } else {
            scaleY = imageRatio / viewRatio;
        }

        float calcX = (1f - scaleX) / 2f;
        float calcY = (1f - scaleY) / 2f;

        // sets the scaled texture
        texBuff.position(0);
        // The first pair goes with vertex (-1,-1) and takes t = 1 - calcY, so the image is flipped
        // vertically relative to the quad.
        texBuff.put(new float[]{calcX, 1f - calcY, 1f - calcX, 1f - calcY, calcX, calcY, 1f - calcX, calcY,});

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES10.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        GLES10.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        synchronized (this) {
            if (surfaceTexture != null) {
                // Latches the newest camera frame into textureId; this needs the GL context, so it
                // runs only here on the GL thread.
                surfaceTexture.updateTexImage();
            }
        }

        GLES10.glMatrixMode(GLES10.GL_PROJECTION);
        GLES10.glLoadIdentity();

        GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
        GLES10.glLoadIdentity();

// Rotate according to the default orientation of the screen
// The rotation is always around the Z axis
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Surface.ROTATION_0 to ROTATION_270 are 0 to 3, so in portrait the rotation is -90,
            // 0, 90 or 180 degrees.
            GLES10.glRotatef((orientation - 1) * 90, 0, 0, 1);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            orientation = windowManager.getDefaultDisplay().getRotation();
            // The angles come out as 0 for ROTATION_0 and ROTATION_90, 180 for ROTATION_180, and
            // 540 (a half turn) for ROTATION_270.
            switch (orientation) {
                case Surface.ROTATION_0:
                    GLES10.glRotatef((orientation - 1) * 0, 0, 0, 1);
                    break;
                case Surface.ROTATION_90:
                    GLES10.glRotatef((orientation - 1) * 90, 0, 0, 1);
                    break;
                case Surface.ROTATION_180:
                    GLES10.glRotatef((orientation - 1) * 180, 0, 0, 1);
                    break;
                case Surface.ROTATION_270:
                    GLES10.glRotatef((orientation - 1) * 270, 0, 0, 1);
                    break;
            }
        }


        GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
        GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, vertBuff.position(0));

        GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texBuff.position(0));

        // Two triangles made from the four vertices cover the whole viewport, since both matrices
        // are identity.
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);

        GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY);

        GLES10.glDisable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        GLES10.glFlush();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // May be called on any thread; requestRender schedules one onDrawFrame, which is the only
        // way drawing happens in WHEN_DIRTY mode.
        requestRender();
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void setFlashMode() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            // Null on devices without flash; without a torch mode nothing changes either.
            if (supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                // Torch keeps the LED lit during the preview; this method does not toggle it, and
                // offMode turns it off.
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            }
        }
    }

    private static class SizeComparator implements Comparator<Camera.Size> {

        /**
         * Compares width only; Collections.sort is stable, so sizes of equal width keep the order
         * they were listed in.
         */
        @Override
        public int compare(Camera.Size size, Camera.Size size2) {
            // to sort in descending
            return size2.width - size.width;
        }

    }

    private class CameraHandlerThread extends HandlerThread {
        Handler mHandler = null;

        CameraHandlerThread() {
            super("CameraHandlerThread");
            start();
            // start() must come before getLooper(), which blocks until the new thread's looper
            // exists; the handler then runs posted work on that thread.
            mHandler = new Handler(getLooper());
        }

        synchronized void notifyCameraOpened() {
            notify();
        }

        void openCamera() {
            // Must be called while holding this thread's monitor. wait() releases that monitor so
            // the posted runnable can enter notifyCameraOpened, and wait() returns once that
            // notify runs.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    oldOpenCamera();
                    notifyCameraOpened();
                }
            });
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = widthSize;
        }

        // UNSPECIFIED leaves the width at 0; with AT_MOST height, a width of 1080 gives a height
        // of 810.
        int height = 0;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // 0.75 is the ratio of height and width for vertical orientation of device
            height = (int) (width * 0.75);
        }

        setMeasuredDimension(width, height);
    }

    /**
     * The camera thread ends with the view; a view attached again makes a new one.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mThread != null) {
            mThread.quit();
            mThread = null;
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // get the device current rotation
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Cached for onSurfaceChanged and getCameraDisplay; a rotation that leaves the size
        // unchanged does not call this method and is picked up only by onDrawFrame in landscape.
        orientation = windowManager.getDefaultDisplay().getRotation();
    }

    public int getCameraDisplay() {

        Camera.CameraInfo info = new Camera.CameraInfo();
        // The camera this view opened: the back one (id 0) or, for CameraView1, the front one.
        Camera.getCameraInfo(mIsCameraBackForward ? CAMERA_ID : 1, info);
        int rotation = orientation;
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Adding 360 keeps the difference non-negative before the modulo. For example, a sensor
        // orientation of 90 gives 90 at ROTATION_0 and (90 - 270 + 360) % 360 = 180 at
        // ROTATION_270.
        int result = (info.orientation - degrees + 360) % 360;

        return result;
    }

    public void releaseCameraAndPreview() {
        // Uses the same release steps as onPause, but leaves the SurfaceTexture and the GL thread
        // running.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    //----------------------------------------------------------------------------------------------

    private void btnFlashOnClick() {

        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            String flashMode = Camera.Parameters.FLASH_MODE_TORCH;
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
            camera.startPreview();
        }

    }

    //----------------------------------------------------------------------------------------------

    public void offMode(){
        Camera.Parameters parameters = camera.getParameters();
        String flashMode = Camera.Parameters.FLASH_MODE_OFF;
        parameters.setFlashMode(flashMode);
        camera.setParameters(parameters);
    }



    public void setupCameraFlashLight() {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (params != null) {
                // The static flag, not the mode the camera reports, decides whether this call
                // turns the torch off or on, and each branch flips the flag first.
                if (isFlashLightON) {
                    isFlashLightON = false;
                    String flashMode = Camera.Parameters.FLASH_MODE_OFF;
                    params.setFlashMode(flashMode);
                    camera.setParameters(params);
                    camera.startPreview();
                } else {
                    isFlashLightON = true;
                    String flashMode = Camera.Parameters.FLASH_MODE_TORCH;
                    params.setFlashMode(flashMode);
                    camera.setParameters(params);
                    camera.startPreview();
                }
            }

        }

    }

    /**
     * zoom in
     */
    public void zoomIN() {
        Camera.Parameters param;
        param = camera.getParameters();

        int maxZoom = param.getMaxZoom();
        int curZoom = param.getZoom();
        // getZoom is an index into the zoom ratio list; it moves one step and is capped at
        // getMaxZoom, and at the cap the same value is written again.
        if (curZoom < maxZoom) {
            curZoom++;
        }
        param.setZoom(curZoom);
        camera.setParameters(param);
    }

    /**
     * zoom out
     */
    public void zoomOut() {
        Camera.Parameters param;
        param = camera.getParameters();

        int curZoom = param.getZoom();
        if (curZoom > 0) {
            curZoom--;
        }
        param.setZoom(curZoom);
        camera.setParameters(param);
    }

}
