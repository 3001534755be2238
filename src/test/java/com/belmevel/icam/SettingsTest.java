/*
 * Makes choices on a running camera, finishes it, then loads a new Settings from storage to check
 * they were persisted. The black-and-white toggle, one next-filter press, grid position 9 and a
 * camera switch must all come back. After sync(false) the fields that follow from the stored
 * indices are checked as well: the curve, the grid's columns and rows, and the default border.
 */
package com.belmevel.icam;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void choicesMadeOnTheCameraOutliveARestart() {
        Phone.setUp(2);
        CamActivity activity = Phone.camera();
        activity.onClick(activity.bwButton);
        activity.onClick(activity.findViewById(R.id.next));
        // Grid position 9 is chosen with a null parent and view; it must come back as 9 with 2
        // columns and 2 rows.
        activity.onItemClick(null, null, 9, 9);
        activity.onClick(activity.switchCamButton);
        activity.finish();

        // a new process loads what the last one saved
        Settings restarted = new Settings();
        restarted.load(activity.getApplication());
        // mCurve, mCols and mRows are checked only after sync(false).
        restarted.sync(false);
        assertTrue(restarted.mBw);
        assertEquals(2, restarted.mFilter);
        assertEquals(PresetData.cities.get(2).index, restarted.mCurve);
        assertEquals(9, restarted.mGrid);
        assertEquals(2, restarted.mCols);
        assertEquals(2, restarted.mRows);
        assertTrue(restarted.mUseBack);
        assertEquals(Settings.DEFAULT_BORDER_PCT, restarted.mBorderPct);
    }
}
