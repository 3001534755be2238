/*
 * Opens the extras screen from the camera and checks that picking a border, mask and canvas and
 * moving the border bar are all persisted. The extras activity is built from the intent the camera
 * started, so it gets what the camera put in it. Its three tabs are switched in turn before each
 * pick. The check loads a new Settings object from storage rather than reading the in-memory one,
 * so it passes only if the choices were saved.
 */
package com.belmevel.icam;

import static org.junit.Assert.*;

import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
    @Test
    public void extrasOpenFromTheCameraAndSaveBorderMaskCanvasAndWidth() {
        Phone.setUp(2);
        CamActivity camera = Phone.camera();
        camera.onClick(camera.findViewById(R.id.extras));
        ExtrasActivity extras = Robolectric.buildActivity(ExtrasActivity.class, Phone.started(camera)).setup().get();
        TabHost tabs = (TabHost)extras.findViewById(R.id.tabhost);
        assertTrue(extras.maskViews[Settings.DEFAULT_MASK].isSelected());
        // The defaults show as the default mask selected and the border bar at 50.
        assertEquals(50, extras.borderSeekBar.getProgress());

        extras.findViewById(R.id.border_2).performClick();
        tabs.setCurrentTab(1);
        extras.findViewById(R.id.mask_3).performClick();
        tabs.setCurrentTab(2);
        extras.findViewById(R.id.canvas_4).performClick();
        extras.borderSeekBar.setProgress(100);
        // The seek bar listener is called by hand; progress 100 must map to MAX_BORDER_PCT.
        extras.onProgressChanged(extras.borderSeekBar, 100, true);

        assertTrue(extras.canvasViews[4].isSelected());
        assertFalse(extras.canvasViews[0].isSelected());
        assertFalse(extras.maskViews[Settings.DEFAULT_MASK].isSelected());
        Settings stored = new Settings();
        stored.load(extras);
        assertEquals(2, stored.mBorderStyle);
        assertEquals(3, stored.mMask);
        assertEquals(4, stored.mCanvas);
        assertEquals(Settings.MAX_BORDER_PCT, stored.mBorderPct);
    }
}
