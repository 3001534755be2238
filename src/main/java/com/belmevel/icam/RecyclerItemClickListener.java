/*
 * Turns single taps on RecyclerView rows into item callbacks that carry the child view and its
 * adapter position. Each touch over a child passes through the GestureDetector in
 * onInterceptTouchEvent, and the event is intercepted only when the detector reports a completed
 * tap.
 */
package com.belmevel.icam;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener listener;
    GestureDetector gestureDetector;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener lst) {
        listener = lst;
        // Only onSingleTapUp returns true, so the detector returns true at the up event of a tap
        // and false for drags and flings.
        gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());

        boolean handled = false;
        // childView is checked first, so touches on empty space never reach the detector.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition can return RecyclerView.NO_POSITION when the child is not
            // bound to an adapter item.
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
            handled = true;
        }
        // Returning true hands the rest of the gesture to onTouchEvent, which ignores it.
        return handled;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
