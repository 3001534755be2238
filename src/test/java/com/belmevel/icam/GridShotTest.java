/*
 * Shoots a two-cell grid and checks when preview frames are taken into cells, how the HUD fills,
 * and the saved picture. gridCamera stores the grid, filter and interval before the activity is
 * built, so the activity starts with them. shoot presses the shutter; frames come from Phone.frame
 * as grey images of a chosen brightness (40 dark, 220 bright). saved waits for state 0 and decodes
 * the file named in the next started intent. Tests with an interval move time forward with
 * SystemClock.sleep between frames.
 */
package com.belmevel.icam;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridShotTest {
    static CamActivity gridCamera(long interval) {
        Phone.setUp(2);
        // Saved before Phone.camera() so the new activity loads these values.
        Settings.get().mGrid = 1; // two columns, one row
        Settings.get().mFilter = 0;
        Settings.get().mInterval = interval;
        Settings.get().save();
        return Phone.camera();
    }

    static void shoot(CamActivity activity) {
        // A down then an up at (1,1), both at time 0, and idle runs the work they post.
        activity.shootButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.shootButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Phone.idle();
    }

    /** How many HUD cells are orange. */
    static int filledCells(CamActivity activity) {
        Bitmap hud = ((BitmapDrawable)activity.hudView.getDrawable()).getBitmap();
        int w = hud.getWidth();
        // Both samples are taken at height w/2, not h/2, so the result is 0, 1 or 2.
        return (hud.getPixel(w/4, w/2) == 0xffff6030 ? 1 : 0) + (hud.getPixel(w*3/4, w/2) == 0xffff6030 ? 1 : 0);
    }

    static Bitmap saved(CamActivity activity) throws Exception {
        // waitFor gives up quietly after its limit; decodeFile returns null when the path can't be
        // decoded, and a null path throws.
        Phone.waitFor(() -> activity.state == 0);
        return BitmapFactory.decodeFile(Phone.started(activity).getStringExtra("fullPath"));
    }

    @Test
    public void intervalOffTakesAFramePerPress() throws Exception {
        CamActivity activity = gridCamera(0);
        shoot(activity);
        // The first frame after a press must fill one cell with state 1, while a second frame
        // without a press must not fill another.
        Phone.frame(activity, (byte)40);
        assertEquals(1, activity.state);
        assertEquals(1, filledCells(activity));
        Phone.frame(activity, (byte)40);
        assertEquals(1, filledCells(activity));
        shoot(activity);
        Phone.frame(activity, (byte)220);
        Bitmap picture = saved(activity);
        // the dark frame fills the left cell, the bright one the right
        int h = picture.getHeight()/2;
        assertTrue(Color.red(picture.getPixel(picture.getWidth()/4, h)) < 60);
        assertTrue(Color.red(picture.getPixel(picture.getWidth()*3/4, h)) > 180);
        // Two columns and one row must give a picture wider than it is tall.
        assertTrue(picture.getWidth() > picture.getHeight());
    }

    @Test
    public void intervalOnTakesFramesOnTime() throws Exception {
        // With interval 1000 the first frame must give state 4; a frame 500 later must not fill a
        // cell, and the frame after another 500 completes the grid and is saved.
        CamActivity activity = gridCamera(1000);
        shoot(activity);
        Phone.frame(activity, (byte)40);
        assertEquals(4, activity.state);
        assertEquals(1, filledCells(activity));
        SystemClock.sleep(500);
        Phone.frame(activity, (byte)40);
        assertEquals(1, filledCells(activity));
        SystemClock.sleep(500);
        Phone.frame(activity, (byte)220);
        assertNotNull(saved(activity));
    }

    @Test
    public void stopDropsFramesWhileShootingAndKeepsThemInACountdown() throws Exception {
        CamActivity activity = gridCamera(1600);
        shoot(activity);
        assertEquals(View.VISIBLE, activity.stopButton.getVisibility());
        Phone.frame(activity, (byte)40);
        // Stopping mid-sequence must return state to 0, drop the pending sequence and clear the
        // HUD cell already filled.
        activity.onClick(activity.stopButton);
        assertEquals(0, activity.state);
        assertFalse(activity.cameraPreview.hasPendingSequence());
        assertEquals(0, filledCells(activity));

        // With no interval but a 1000 delay, the countdown reaches state 4; one frame gives state
        // 1 and a second press state 2, and stop must go back to 1, keeping the pending sequence
        // and its filled cell.
        Settings.get().mInterval = 0;
        Settings.get().mDelay = 1000;
        shoot(activity);
        Phone.waitFor(() -> activity.state == 4);
        Phone.frame(activity, (byte)40);
        assertEquals(1, activity.state);
        shoot(activity);
        assertEquals(2, activity.state);
        activity.onClick(activity.stopButton);
        assertEquals(1, activity.state);
        assertTrue(activity.cameraPreview.hasPendingSequence());
        assertEquals(1, filledCells(activity));
    }
}
