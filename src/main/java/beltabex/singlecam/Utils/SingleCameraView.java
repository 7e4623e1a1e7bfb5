/*
 * Shows the live camera preview in a GLSurfaceView and offers capture, focus, zoom and flash
 * controls over the legacy android.hardware.Camera API. onResume opens the camera on a helper
 * HandlerThread, picks the widest preview size and streams frames into a SurfaceTexture. Each new
 * frame triggers requestRender, and onDrawFrame latches it into an external OES texture drawn on a
 * full-screen quad with OpenGL ES 1.x. onSurfaceChanged crops the texture coordinates so the
 * preview keeps its aspect ratio, and the display rotation held in orientation drives both that
 * crop and the quad's rotation. Camera and SurfaceTexture are shared by the UI and GL threads
 * under the view's own lock; onPause releases both and onResume rebuilds them.
 */
package beltabex.singlecam.Utils;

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

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SingleCameraView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {
    /**
     * Appears only in log messages; the camera opened is the one Camera.open() returns, and
     * getCameraDisplay reads info for camera 0.
     */
    private static final int CAMERA_ID = 0;
    /**
     * Static, so the torch state toggled by setupCameraFlashLight is shared by every instance of
     * this view.
     */
    private static boolean isFlashLightON;
    /**
     * Full-screen quad in clip space: four xyz corners in triangle-strip order, bottom-left,
     * bottom-right, top-left, top-right. After put() the position sits at 12, which is why
     * onDrawFrame rewinds it with position(0).
     */
    protected FloatBuffer vertBuff = ByteBuffer.allocateDirect(12 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(new float[]{-1.0f, -1.0f, 0.0f, 1.0f, -1.0f, 0.0f, -1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f});
    /**
     * Eight u,v values, one pair per vertex of vertBuff, filled by onSurfaceChanged; until then
     * all zeros, so every vertex samples the same texel.
     */
    protected FloatBuffer texBuff = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    /**
     * Display rotation as a Surface.ROTATION_* value from 0 to 3, set in onSizeChanged and in the
     * landscape branch of onDrawFrame; read by onSurfaceChanged and getCameraDisplay.
     */
    protected int orientation;
    Camera.Parameters cameraParam;
    /**
     * Chosen in onResume and null until a camera has opened, which onSurfaceChanged checks.
     */
    private Camera.Size mPreviewSize = null;
    /**
     * Requested flash mode, applied in onResume when supported and then replaced by the mode the
     * camera reports.
     */
    private String mFlashMode = null;
    protected boolean mIsCameraBackForward = true;
    private Camera camera;
    private SurfaceTexture surfaceTexture;
    private int textureId;
    public boolean isFlashOn;
    private CameraHandlerThread mThread = null;
    private GLSurfaceView glSurfaceView;

    public SingleCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Eight bits each for red, green and blue, with no alpha, depth or stencil buffer, since
        // only a textured quad is drawn.
        setEGLConfigChooser(8, 8, 8, 0, 0, 0);
        setRenderer(this);
        // Draws only on requestRender, which onFrameAvailable calls for each camera frame; this
        // follows setRenderer because that call starts the GL thread the mode applies to.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public boolean isCameraBackForward() {
        return mIsCameraBackForward;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // Runs on the GL thread, which owns the texture name that onResume passes to
        // SurfaceTexture. A SurfaceTexture that onResume built before this is moved onto it.
        int[] textures = new int[1];
        GLES10.glGenTextures(1, textures, 0);
        textureId = textures[0];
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

        // Same monitor that onSurfaceCreated, onDrawFrame and onPause hold around camera and
        // surfaceTexture.
        synchronized (this) {
            // A second onResume without an onPause keeps the running preview.
            if (camera != null) {
                return;
            }

            // Camera frames land here; the listener routes each one to onFrameAvailable.
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);

            // Open camera instance
            try {
                // Blocks until the helper thread has run Camera.open(), so camera is set or still
                // null when this returns.
                newOpenCamera();
            } catch (Exception e) {
                Log.e("ContentValues", "Unable to open camera " + CAMERA_ID + ": " + e.getMessage());
            }

            // A thrown exception and a failed open both end here with camera null; mPreviewSize
            // keeps its previous value.
            if (camera == null) {
                Toast.makeText(this.getContext(), "Failed to open camera", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            Camera.Parameters params = camera.getParameters();

            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            // Sorted by descending width, so for sizes 640x480, 1920x1080 and 1280x720 the list
            // becomes 1920x1080, 1280x720, 640x480 and index 0 is 1920x1080; the sort is stable,
            // so sizes of equal width keep the camera's order.
            Collections.sort(sizes, new SizeComparator());
            mPreviewSize = sizes.get(0); // Widest supported preview size

            // Set Camera Focus Mode
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            // Set camera flash mode
            if (mFlashMode != null && params.getSupportedFlashModes() != null) {
                if (params.getSupportedFlashModes().contains(mFlashMode)) {
                    params.setFlashMode(mFlashMode);
                } else {
                    Log.i("ContentValues", "Camera flash mode: " + mFlashMode + " is not supported on this device.");
                }
            }
            mFlashMode = params.getFlashMode(); // Update 'mFlashMode' in case it is not supported by the current camera

            // Apply camera settings and start camera.
            params.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            // Rotation recorded in captured pictures, computed by getCameraDisplay from the
            // current display rotation.
            params.setRotation(getCameraDisplay());
            // Replaces the 640x480 preview size that setBackCamera set while opening.
            camera.setParameters(params);
            try {
                camera.setPreviewTexture(surfaceTexture);
            } catch (IOException t) {
                throw new RuntimeException(t);
            }


            camera.startPreview();


        }
    }

    /**
     * Runs right after Camera.open() on the helper thread; if the camera rejects these parameters
     * the exception is only printed and the camera stays open.
     */
    void setBackCamera(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("camera-id",1);
        parameters.setPreviewSize(640,480);
        try{
            camera.setParameters(parameters);
        }catch(RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on CameraHandlerThread, so the camera delivers its callbacks to that thread's looper
     * rather than the UI thread. If open throws, camera stays null for onResume to detect.
     */
    private void oldOpenCamera() {
        try {
            camera = Camera.open();
        setBackCamera(camera);
        } catch (Exception e) {
            Log.e("ContentValues", "Unable to open camera " + CAMERA_ID + ": " + e.getMessage());
        }
    }

    /**
     * Creates the helper thread on first use. Holding its monitor before openCamera posts the task
     * means the task's notify cannot run until this thread is inside wait(), so the wakeup is not
     * lost.
     */
    private void newOpenCamera() {
        if (mThread == null)
            mThread = new CameraHandlerThread();

        synchronized (mThread) {
            mThread.openCamera();
        }
    }

    @Override
    public void onPause() {
        // Both objects are released before super.onPause stops the GL thread; onDrawFrame reads
        // surfaceTexture under this lock, so it never updates a released texture.
        synchronized (this) {
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
                // The torch went out with the camera.
                isFlashLightON = false;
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
        if (camera != null)
            camera.autoFocus(autoFocusCallback);
    }

    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        // Frames reach the callback on the helper thread's looper, where the camera was opened.
        camera.setPreviewCallback(previewCallback);
    }


    public Camera.Size getPreviewSize() {
        return mPreviewSize;
    }

    /**
     * Gets the default picture size for capture
     */
    public Camera.Size getPictureSize() {
        // Reads from the open camera, so it belongs between a successful onResume and onPause.
        Camera.Parameters params = camera.getParameters();
        return params.getPictureSize();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // No preview size while the camera failed to open.
        if (mPreviewSize == null) {
            return;
        }
        // Scale the texture coordinates to achieve aspect ratio correction of the preview frame
        boolean swap = orientation == 0 || orientation == 2;

        float ratioPreview = (float) mPreviewSize.width / (float) mPreviewSize.height;
        float ratioScreen = swap ? (float) height / (float) width : (float) width / (float) height;

        float ratioDiff = 1f;
        float offsetX = 0f, offsetY = 0f;

        // Example, preview 1920x1080 (1.778) on a 1080x2340 view at rotation 0: ratioScreen is
        // 2340/1080 = 2.167, so the else branch gives ratioDiff 0.820 and offsetY 0.090. A 4:3
        // screen (1.333) instead takes this branch: ratioDiff 0.75, offsetX 0.125.
        if (ratioScreen < ratioPreview) {
            ratioDiff = ratioScreen / ratioPreview;
            offsetX = (1f - ratioDiff) / 2f;
        } else {
            ratioDiff = ratioPreview / ratioScreen;
            offsetY = (1f - ratioDiff) / 2f;
        }

        texBuff.position(0);
        // Trims the offset from both ends of each axis; v is flipped, so the bottom vertices
        // sample v near 1 and the top ones v near 0.
        texBuff.put(new float[]{offsetX, 1.0f - offsetY, 1.0f - offsetX, 1.0f - offsetY,
                offsetX, offsetY, 1.0f - offsetX, offsetY});
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES10.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        // Camera frames need the external OES target, not GL_TEXTURE_2D.
        GLES10.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        synchronized (this) {
            if (surfaceTexture != null) {
                // Latches the newest frame into the texture bound above; this must run on the GL
                // thread that owns it.
                surfaceTexture.updateTexImage();
            }
        }

        GLES10.glMatrixMode(GLES10.GL_PROJECTION);
        GLES10.glLoadIdentity();
        GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
        GLES10.glLoadIdentity();
        /**
         * Imitate video alignment by rotating the camera view
         */
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Uses orientation as last stored: ROTATION_0 gives -90 degrees, ROTATION_180 gives
            // 90.
            GLES10.glRotatef((orientation - 1) * 90, 0, 0, 1);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            // Worked angles: ROTATION_0 gives 0, ROTATION_90 gives (1-1)*90 = 0, ROTATION_180
            // gives (2-1)*180 = 180, ROTATION_270 gives (3-1)*270 = 540, the same turn as 180.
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

        // Four vertices as a triangle strip form the quad's two triangles.
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);

        GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY);

        GLES10.glDisable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        GLES10.glFlush();
    }

    public void startPreview() {
        // Start camera preview
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void stopPreview() {
        if (camera == null) {
            return;
        }
        camera.stopPreview();

    }

    /**
     * Turns on the torch only where the camera lists torch mode; isFlashLightON stays unchanged.
     */
    public void setFlashMode() {
        if (camera == null) {
            return;
        } else {
            Camera.Parameters parameters = camera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                return;
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Remember the current display rotation
        orientation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();
    }

    /**
     * Example: back camera with sensor orientation 90 at ROTATION_90 gives (90 - 90 + 360) % 360 =
     * 0; front camera with sensor orientation 270 at ROTATION_0 gives 270, then (360 - 270) % 360
     * = 90 after the mirror step.
     */
    public int getCameraDisplay() {
        int degrees = 0;
        int result = 0;
        android.hardware.Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(0, info);
        // Only ROTATION_90 and ROTATION_270 change degrees; every other rotation uses 0.
        switch (orientation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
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

    /**
     * Width follows the parent when it is EXACTLY or AT_MOST and is 0 when UNSPECIFIED.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = widthSize;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Under AT_MOST the height is three quarters of the width, e.g. width 1080 gives 810;
            // an UNSPECIFIED height stays 0.
            height = (int) (width * .75);
        }

        setMeasuredDimension(width, height);
    }


    // Sorts sizes by descending width
    private static class SizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size a, Camera.Size b) {
            return b.width - a.width;
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // Schedules onDrawFrame on the GL thread, which then latches the frame with
        // updateTexImage.
        requestRender();

    }

    /**
     * Owns the looper the camera is opened on, so onResume can block until the open finishes.
     */
    private class CameraHandlerThread extends HandlerThread {
        Handler mHandler = null;

        CameraHandlerThread() {
            super("CameraHandlerThread");
            start();
            // start() comes first because getLooper blocks until the started thread has created
            // its looper.
            mHandler = new Handler(getLooper());
        }

        synchronized void notifyCameraOpened() {
            notify();
        }

        void openCamera() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    oldOpenCamera();
                    notifyCameraOpened();
                }
            });
            try {
                // Releases the thread's monitor while waiting; the caller must hold it, as
                // newOpenCamera does, or wait() throws IllegalMonitorStateException.
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Releases the camera as onPause does but leaves surfaceTexture, the GL thread and
     * isFlashLightON as they are; a later onResume opens a new camera because camera is null.
     */
    public void releaseCameraAndPreview() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Switches to torch mode and restarts the preview; isFlashLightON is not updated.
     */
    private void btnFlashOnClick() {
        if (camera != null) {
            Camera.Parameters param = camera.getParameters();
            param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(param);
            camera.startPreview();

        }
    }

    /**
     * it turns off the flash light
     */
    public void offMode() {
        // Requires an open camera, and leaves isFlashLightON as it is.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    public void setupCameraFlashLight() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // Without a torch mode (or any flash) there is nothing to toggle.
            if (parameters != null && parameters.getSupportedFlashModes() != null
                    && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                // Reads the static flag, so the first call after onPause or start-up always turns
                // the torch on.
                if (isFlashLightON) {
                    //flashlight is on, so switch it off
                    isFlashLightON = false;
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    camera.startPreview();
                } else {
                    // flashlight is off, so switch it on
                    isFlashLightON = true;
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    camera.startPreview();
                }
            }
        }
    }

    /**
     * it changes the flash mode of the Camera
     *
     * @param setting the flash mode to apply
     */
    public void setFlashMode(String setting) {
        // The string goes straight into the parameters; setParameters throws a RuntimeException if
        // the device rejects it.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(setting);
            camera.setParameters(parameters);
        }
    }


    /**
     * Steps up one zoom index, e.g. from 3 to 4 when getMaxZoom is 10; at the maximum the
     * unchanged parameters are written back.
     */
    public void zoomIN() {
        Camera.Parameters params = camera.getParameters();
        int max = params.getMaxZoom();
        int current = params.getZoom();
        if (current < max)
            params.setZoom(++current);
        camera.setParameters(params);
    }

    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (camera != null) {
            // Any running autofocus is cancelled before capture starts.
            camera.cancelAutoFocus();
            camera.takePicture(shutter, raw, jpeg);
        }
    }

    /**
     * Steps down one zoom index and stops at 0.
     */
    public void zoomOut() {
        Camera.Parameters params = camera.getParameters();
        int current = params.getZoom();
        if (current > 0)
            params.setZoom(--current);
        camera.setParameters(params);
    }

}
