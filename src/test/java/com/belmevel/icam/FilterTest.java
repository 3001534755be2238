/*
 * Checks the filter menu overlay: paging with buttons and swipes, picking a filter by tapping a
 * cell, and the next and previous buttons that step the current filter. The overlay shows nine
 * cells per page over ten pages, and assertPage checks the page number, the middle label and the
 * page indicators together. Touches are sent straight to the overlay as MotionEvents with times
 * chosen by the test.
 */
package com.belmevel.icam;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    /**
     * downTime is always 0 and eventTime is the given value, so gaps between calls set the
     * gesture's speed; metaState is 0.
     */
    static void touch(View view, long time, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    /**
     * Cell 4 is the middle of the nine, so page p must show city p*9+4 (page 1 shows city 13);
     * (page + 1) % 10 wraps, so on page 9 indicator 0 must be off.
     */
    static void assertPage(CamActivity activity, int page) {
        assertEquals(page, activity.menuPage);
        assertEquals(PresetData.cities.get(page*9 + 4).name, activity.menuLabels[4].getText().toString());
        assertTrue(activity.menuIndicators[page].isSelected());
        assertFalse(activity.menuIndicators[(page + 1) % 10].isSelected());
    }

    @Test
    public void menuPagesAndSelectsAndNextPrevShiftTheFilter() {
        Phone.setUp(2);
        CamActivity activity = Phone.camera();
        activity.onClick(activity.findViewById(R.id.filters));
        assertEquals(View.VISIBLE, activity.menuOverlay.getVisibility());
        assertEquals(9, activity.menuOverlay.getChildCount());
        assertPage(activity, 0);
        // Previous from page 0 must wrap to page 9, and next from page 9 must wrap back to 0.
        activity.onClick(activity.findViewById(R.id.prev_menu_page));
        assertPage(activity, 9);
        activity.onClick(activity.findViewById(R.id.next_menu_page));
        assertPage(activity, 0);

        // a swipe from right to left pages forward
        touch(activity.menuOverlay, 0, MotionEvent.ACTION_DOWN, 200, 100);
        // The finger moves 80 px left in 20 ms and 180 px in all before it lifts.
        touch(activity.menuOverlay, 20, MotionEvent.ACTION_MOVE, 120, 100);
        touch(activity.menuOverlay, 40, MotionEvent.ACTION_UP, 20, 100);
        assertPage(activity, 1);

        // a tap on the middle right cell of page 1 chooses filter 9 + 5
        int w = activity.cameraPreview.getWidth(), h = activity.cameraPreview.getHeight();
        // w*5/6, h/2 is the centre of the right column's middle row, cell 5, so page 1 gives
        // filter 9 + 5 = 14; the preview size stands in for the overlay's size.
        touch(activity.menuOverlay, 100, MotionEvent.ACTION_DOWN, w*5/6, h/2);
        touch(activity.menuOverlay, 150, MotionEvent.ACTION_UP, w*5/6, h/2);
        assertEquals(14, Settings.get().mFilter);
        assertEquals(View.GONE, activity.menuOverlay.getVisibility());

        activity.onClick(activity.findViewById(R.id.next));
        assertEquals(15, Settings.get().mFilter);
        assertEquals(PresetData.cities.get(15).name, activity.filterName.getText().toString());
        // Setting the filter to 0 by hand makes prev wrap to the last city, which the test expects
        // at index 89, and mCurve must follow that city's index.
        Settings.get().mFilter = 0;
        activity.onClick(activity.findViewById(R.id.prev));
        assertEquals(PresetData.cities.size() - 1, Settings.get().mFilter);
        assertEquals(PresetData.cities.get(89).index, Settings.get().mCurve);
    }
}
