/*
 * Drives CamActivity under Robolectric through its timer panel. It opens the panel, moves the
 * interval and delay seek bars and checks both Settings and the labels. It then presses volume up
 * and waits through the countdown until state 4, when the big text is gone and autofocus has been
 * requested.
 */
package com.belmevel.icam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    /**
     * Sets the bar's position, then calls the activity's listener itself with fromUser true, as a
     * drag would, so the activity stores and shows the new value.
     */
    static void slide(CamActivity activity, android.widget.SeekBar bar, int progress) {
        bar.setProgress(progress);
        activity.onProgressChanged(bar, progress, true);
    }

    @Test
    public void slidersSetDelayAndIntervalAndTheCountdownEndsInAShot() throws Exception {
        Phone.setUp(2);
        CamActivity activity = Phone.camera();
        activity.onClick(activity.timerButton);
        assertEquals(View.VISIBLE, activity.timerView.getVisibility());
        assertEquals("Off", activity.delayValueText.getText().toString());

        slide(activity, activity.intervalSeekBar, 55);
        assertEquals(1000, Settings.get().mInterval);
        assertEquals("1.0", activity.intervalValueText.getText().toString());
        slide(activity, activity.intervalSeekBar, 5);
        assertEquals("Off", activity.intervalValueText.getText().toString());
        slide(activity, activity.delaySeekBar, 17);
        assertEquals(1000, Settings.get().mDelay);
        assertEquals("1", activity.delayValueText.getText().toString());

        activity.onClick(activity.timerButton);
        assertTrue(activity.timerButton.isSelected());
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP, null);
        assertEquals(2, activity.state);
        assertEquals(View.VISIBLE, activity.stopButton.getVisibility());
        // With the delay set to 1000 above, the countdown shows "1" on the big text before
        // reaching state 4.
        Phone.waitFor(() -> "1".equals(activity.bigText.getText().toString()));
        assertEquals(View.VISIBLE, activity.bigText.getVisibility());
        Phone.waitFor(() -> activity.state == 4);
        assertEquals(View.GONE, activity.bigText.getVisibility());
        assertTrue(shadowOf(activity.camera).hasRequestedAutoFocus());
    }
}
