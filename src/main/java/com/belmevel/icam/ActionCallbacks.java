package com.belmevel.icam;

/**
 * Receiver for a left or a right swipe.
 */
public interface ActionCallbacks {
    void onSwipeLeft();
    void onSwipeRight();
}
