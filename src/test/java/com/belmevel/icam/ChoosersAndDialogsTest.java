/*
 * Drives the camera screen through its grid chooser, effects strip, black-and-white toggle, rating
 * prompt and info dialog, and checks what a user would see and what ends up stored. Each test
 * calls Phone.setUp(2) before any activity is built, then reads results from the shared Settings
 * singleton, from UserData and from the shadow dialog. The grid test reads bitmap pixels from the
 * chooser cells and from the HUD. The rating test builds several activities in a row, and each one
 * reads the launch count written just before it.
 */
package com.belmevel.icam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChoosersAndDialogsTest {
    /**
     * Samples one pixel a quarter across and three tenths down a chooser cell's bitmap; the casts
     * assume the adapter returns an ImageView holding a BitmapDrawable, and any other view throws
     * ClassCastException.
     */
    static int firstCell(View cell) {
        Bitmap bitmap = ((BitmapDrawable)((ImageView)cell).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth()/4, bitmap.getHeight()*3/10);
    }

    @Test
    public void gridChooserEffectsStripAndBlackAndWhite() {
        Phone.setUp(2);
        CamActivity activity = Phone.camera();
        activity.onClick(activity.hudView);
        assertEquals(View.VISIBLE, activity.gridsView.getVisibility());
        GridAdapter grids = (GridAdapter)activity.gridsView.getAdapter();
        assertEquals(PresetData.aspectRatios.size(), grids.getCount());
        // At that point cell 0 must show the highlight colour and cell 12 plain white.
        assertEquals(0xffff6030, firstCell(grids.getView(0, null, activity.gridsView)));
        assertEquals(0xffffffff, firstCell(grids.getView(12, null, activity.gridsView)));
        assertEquals(View.VISIBLE, activity.flashButton.getVisibility());

        // Choosing position 12 must store 12 in mGrid and 2 in mRows, and hide both the chooser
        // and the flash button.
        activity.gridsView.performItemClick(null, 12, 12);
        assertEquals(12, Settings.get().mGrid);
        assertEquals(2, Settings.get().mRows);
        assertEquals(View.GONE, activity.gridsView.getVisibility());
        assertEquals(View.GONE, activity.flashButton.getVisibility());
        // the HUD shows a wide 2x2 grid: its top rows stay clear
        Bitmap hud = ((BitmapDrawable)activity.hudView.getDrawable()).getBitmap();
        // A quarter across, the HUD pixel two rows down is fully transparent (0), while a third of
        // the way down it is opaque white.
        assertEquals(0, hud.getPixel(hud.getWidth()/4, 2));
        assertEquals(0xffffffff, hud.getPixel(hud.getWidth()/4, hud.getHeight()/3));

        activity.onClick(activity.fxButton);
        assertEquals(PresetData.effects.size(), activity.fxItems.getChildCount());
        activity.fxItems.getChildAt(5).performClick();
        assertEquals(5, Settings.get().mProg);
        assertTrue(activity.fxItems.getChildAt(5).isSelected());
        assertFalse(activity.fxItems.getChildAt(0).isSelected());

        activity.onClick(activity.bwButton);
        assertTrue(Settings.get().mBw);
        assertTrue(activity.bwButton.isSelected());
    }

    /**
     * Writes the launch count before the activity is built so its start-up code sees it; commit()
     * writes synchronously, so the value is in place when onCreate runs.
     */
    static CamActivity launch(int previousLaunches) {
        UserData.getInstance().prefs.edit().putInt("session", previousLaunches).commit();
        return Phone.camera();
    }

    @Test
    public void ratingAsksEvery20thLaunchUntilRatedOrNever() {
        Phone.setUp(2);
        // 19 earlier launches make this the 20th, which must prompt; the neutral button leaves the
        // flag false so the prompt can come back.
        CamActivity activity = launch(19);
        assertEquals(activity.getString(R.string.msg_rate), shadowOf(Phone.dialog()).getMessage());
        Phone.press(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(activity.userData.isRatingRequested());

        // At 39 earlier launches the prompt shows again and the negative button sets the flag;
        // reset clears the latest dialog so the null check at 59 only sees a dialog that launch
        // would have shown.
        launch(39);
        Phone.press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.userData.isRatingRequested());
        ShadowDialog.reset();
        launch(59);
        assertNull(ShadowDialog.getLatestDialog());

        // Clearing the flag brings the prompt back at 79; the positive button must start an intent
        // whose data is the market URL and set the flag.
        activity.userData.setRatingRequested(false);
        activity = launch(79);
        Phone.press(AlertDialog.BUTTON_POSITIVE);
        Intent market = Phone.started(activity);
        assertEquals(activity.getString(R.string.market_url), market.getDataString());
        assertTrue(activity.userData.isRatingRequested());
    }

    @Test
    public void infoShowsTheNameAndVersion() {
        Phone.setUp(2);
        CamActivity activity = Phone.camera();
        activity.onClick(activity.infoButton);
        AlertDialog info = Phone.dialog();
        assertEquals("iCam", shadowOf(info).getTitle().toString());
        assertEquals("Version 1.0", shadowOf(info).getMessage().toString());
        Phone.press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(info.isShowing());
    }
}
