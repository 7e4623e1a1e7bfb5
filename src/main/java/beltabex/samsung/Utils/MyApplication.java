package beltabex.samsung.Utils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

/**
 * Keeps the application context for helpers without one, and tells whether the app went to the
 * background: an activity that pauses starts the timer, and the next one to resume stops it.
 */
public class MyApplication extends Application {
    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
    private static Context context;
    public boolean wasInBackground;
    private Handler handler;
    private final Runnable goneToBackground = new Runnable() {
        public void run() {
            wasInBackground = true;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        handler = new Handler();
    }

    public static Context getContext() {
        return context;
    }

    public void startActivityTransitionTimer() {
        handler.postDelayed(goneToBackground, MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    public void stopActivityTransitionTimer() {
        handler.removeCallbacks(goneToBackground);
        wasInBackground = false;
    }
}
