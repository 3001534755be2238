/*
 * Gesture listener that reports mostly horizontal flings as left or right swipes through
 * ActionCallbacks. Both thresholds are 60 dp converted to pixels: a fling is dropped when its
 * vertical travel exceeds one, and its horizontal travel must exceed the other.
 */
package com.belmevel.icam;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    Context context;
    int horizontalThreshold, verticalThreshold;
    ActionCallbacks swipeListener;

    SwipeGestureListener(Context context, ActionCallbacks swipeListener) {
        this.context = context;
        this.swipeListener = swipeListener;
        horizontalThreshold = dpToPx(60);
        verticalThreshold = dpToPx(60);
    }

    /**
     * Multiplies before dividing to keep integer precision; for example, 60 dp at 480 dpi is 60 *
     * 480 / 160 = 180 px.
     */
    int dpToPx(int dp) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Returning true from onDown is what lets GestureDetector go on to deliver onFling.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        // Example at 480 dpi with 180 px thresholds: moving from x 500 to x 250 with 40 px of
        // vertical drift is a left swipe, while the same move with 200 px of drift is dropped.
        if (Math.abs(e1.getY() - e2.getY()) > verticalThreshold) {
            // angle is off; ignore event
        } else {
            // A right-to-left swipe is a left swipe and a left-to-right swipe a right one.
            if (e1.getX() - e2.getX() > horizontalThreshold) {
                swipeListener.onSwipeLeft();
                result = true;
            } else if (e2.getX() - e1.getX() > horizontalThreshold) {
                swipeListener.onSwipeRight();
                result = true;
            }
        }
        return result;
    }
}
