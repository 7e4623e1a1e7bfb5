/*
 * Holds a MediaProjection handed in by the binding activity. On startRecord it feeds a mirrored
 * virtual display into a MediaRecorder's input surface, so the screen and the microphone are
 * encoded into one MP4. The running flag blocks a second start and a stop while idle. stopRecord
 * also stops the projection, so a new one must be set before each recording.
 */
package beltabex.JointClassesUtils;

import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records the screen: a virtual display of the media projection feeds a MediaRecorder that writes
 * DualCamm/VID_.mp4, the clip VideoPreviewDual plays.
 */
public class RecordService extends Service {
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private boolean running;
    /**
     * These defaults apply until setConfig runs; dpi stays 0 until then.
     */
    private int width = 720;
    private int height = 1080;
    private int dpi;

    public class RecordBinder extends Binder {
        public RecordService getRecordService() {
            return RecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    public void setMediaProject(MediaProjection project) {
        mediaProjection = project;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isNotRunning() {
        return !running;
    }

    public void setConfig(int width, int height, int dpi) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    public void startRecord() {
        if (mediaProjection == null || running) {
            return;
        }
        File folder = new File(Environment.getExternalStorageDirectory(), "DualCamm");
        folder.mkdirs();
        // The setters follow the order MediaRecorder requires: sources first, then the output
        // format, then the file, the size and the encoders.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // The file name is fixed, so each recording replaces the previous clip.
        mediaRecorder.setOutputFile(new File(folder, "VID_.mp4").getAbsolutePath());
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 5 × 1024 × 1024 = 5,242,880 bits per second.
        mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(30);
        try {
            // The recorder's surface exists only after prepare, so the virtual display is created
            // after it; if prepare fails, running stays false.
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.e("RecordService", "prepare failed", e);
            return;
        }
        virtualDisplay = mediaProjection.createVirtualDisplay("RecordService", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();
        // Set last, so running is true only once the recorder has started.
        running = true;
    }

    public void stopRecord() {
        if (!running) {
            return;
        }
        running = false;
        mediaRecorder.stop();
        mediaRecorder.reset();
        virtualDisplay.release();
        mediaProjection.stop();
    }
}
