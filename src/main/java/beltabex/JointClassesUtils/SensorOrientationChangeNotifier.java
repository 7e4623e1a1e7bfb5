package beltabex.JointClassesUtils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import beltabex.samsung.Utils.MyApplication;

import java.util.ArrayList;

/**
 * Tells how the phone is held from the accelerometer: upright (0), upside down (180), on its left
 * side (270, the right edge up) or on its right side (90). Until a reading comes the phone counts
 * as upright.
 */
public class SensorOrientationChangeNotifier {

    public interface Listener {
        void onOrientationChange(int orientation);
    }

    private static SensorOrientationChangeNotifier mInstance;
    private final ArrayList<Listener> mListeners = new ArrayList<>();
    private int mOrientation = 0;

    private SensorOrientationChangeNotifier() {
        SensorManager sensorManager = (SensorManager) MyApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    onReading(event.values[0], event.values[1]);
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            }, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public static synchronized SensorOrientationChangeNotifier getInstance() {
        if (mInstance == null) {
            mInstance = new SensorOrientationChangeNotifier();
        }
        return mInstance;
    }

    /**
     * x is the gravity along the phone's width (positive with the right edge up), y along its
     * height (positive upright). The larger one decides.
     */
    private void onReading(float x, float y) {
        int orientation;
        if (Math.abs(x) > Math.abs(y)) {
            orientation = x > 0 ? 270 : 90;
        } else {
            orientation = y >= 0 ? 0 : 180;
        }
        if (orientation != mOrientation) {
            mOrientation = orientation;
            for (Listener listener : new ArrayList<>(mListeners)) {
                listener.onOrientationChange(orientation);
            }
        }
    }

    public void addListener(Listener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void remove(Listener listener) {
        mListeners.remove(listener);
    }

    public boolean isPortrait() {
        return mOrientation == 0 || mOrientation == 180;
    }

    public boolean isLandscape() {
        return !isPortrait();
    }

    public boolean tiltLeft() {
        return mOrientation == 270;
    }

    public boolean tiltRight() {
        return mOrientation == 90;
    }
}
