/*
 * Checks the error dialogs shown when external storage is missing or full. Each test first runs
 * Phone.setUp(2), then overrides one storage fact before the activity reads it. The full-storage
 * test presses the volume key as a shutter and checks that shooting doesn't start.
 */
package com.belmevel.icam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StorageErrorTest {
    @Test
    public void storageNotMountedShowsErrorMinus3() {
        Phone.setUp(2);
        // Set after setUp so it replaces the mounted state before the activity is built, which
        // must then show the not-available message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        CamActivity activity = Robolectric.buildActivity(CamActivity.class).setup().get();
        assertEquals(activity.getString(R.string.msg_err_sdcard_not_available), shadowOf(Phone.dialog()).getMessage());
    }

    @Test
    public void noFreeSpaceShowsErrorMinus2AndDoesNotShoot() {
        Phone.setUp(2);
        // Zero free and zero available blocks out of 100000.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);
        CamActivity activity = Phone.camera();
        // A null KeyEvent is passed along with the key code; the full message must show and state
        // must stay 0.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        assertEquals(activity.getString(R.string.msg_err_sdcard_full), shadowOf(Phone.dialog()).getMessage());
        assertEquals(0, activity.state);
    }
}
