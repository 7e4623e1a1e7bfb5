/*
 * Feeds each touch on a view into a platform GestureDetector whose listener sorts the events into
 * flings, horizontal scrolls, double taps and confirmed single taps, and forwards each one to an
 * overridable method that does nothing by default. onDown clears the scrolled flag and onScroll
 * sets it, so that flag lives for one gesture only.
 */
package beltabex.JointClassesUtils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import beltabex.samsung.Utils.MyApplication;

/**
 * Turns the touches of a view into swipes (flings), horizontal scrolls, double taps and single
 * taps. Callers override the calls they need.
 */
public class GestureHelper implements View.OnTouchListener {
    /**
     * Distances are in pixels and velocities in pixels per second, as the detector reports them; a
     * value must exceed its threshold, and reaching it exactly is not enough.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    /** A horizontal scroll is reported once per gesture, on its first horizontal move. */
    private boolean scrolled;

    public GestureDetector mGestureDetector = new GestureDetector(MyApplication.getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true claims the gesture; if onTouch returned false for the down
                    // event, the view would not get the rest of it.
                    scrolled = false;
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    float diffX = e2.getX() - e1.getX();
                    float diffY = e2.getY() - e1.getY();
                    // Example: a move of diffX -150 and diffY 40 at velocityX -800 counts as
                    // horizontal, passes both thresholds and calls onSwipeLeft.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                onSwipeRight();
                            } else {
                                onSwipeLeft();
                            }
                            return true;
                        }
                    } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        // A vertical swipe returns whatever the override returns, so with the
                        // defaults it counts as unhandled.
                        return diffY > 0 ? onSwipeDown() : onSwipeUp();
                    }
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // distanceX is the last position less the new one: negative while moving right.
                    if (!scrolled && Math.abs(distanceX) > Math.abs(distanceY)) {
                        scrolled = true;
                        if (distanceX < 0) {
                            onScrollRight();
                        } else {
                            onScrollLeft();
                        }
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    GestureHelper.this.onDoubleTap();
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Called only after the double-tap timeout passes with no second tap, so a
                    // double tap never also counts as a click.
                    onClick();
                    return true;
                }
            });

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public boolean onSwipeUp() {
        return false;
    }

    public boolean onSwipeDown() {
        return false;
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onScrollLeft() {
    }

    public void onScrollRight() {
    }

    public void onDoubleTap() {
    }

    public void onClick() {
    }
}
