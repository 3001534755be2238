/*
 * Robolectric tests of the whole capture path. They cover a volume-key shot that goes through
 * focus, JPEG and save to the viewer, and a JPEG that fails to decode. They also check the effect
 * of each look setting on a saved 2 by 1 grid and the two failure statuses of Capture.save.
 */
package com.belmevel.icam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.belmevel.lib.Capture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    @Test
    public void volumeKeyFocusesShootsSavesAndOpensTheViewer() throws Exception {
        Phone.setUp(2);
        CamActivity activity = Phone.camera();
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        Phone.idle();
        assertEquals(4, activity.state);
        shadowOf(activity.camera).invokeAutoFocusCallback(true, activity.camera);
        // After focus the preview is no longer ready, since prepareCapture stopped the frames for
        // the picture.
        assertFalse(activity.cameraPreview.isReady());
        // the camera hands its JPEG, in the sensor's landscape orientation
        activity.jpegCallback.onPictureTaken(Phone.jpeg(400, 300, 0xff808080), activity.camera);
        assertEquals(5, activity.state);
        Phone.waitFor(() -> activity.state == 0);

        Intent viewer = Phone.started(activity);
        assertEquals(ViewActivity.class.getName(), viewer.getComponent().getClassName());
        String path = viewer.getStringExtra("fullPath");
        assertTrue(path.startsWith(StorageUtil.getAppDirectory(activity) + "/"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // upright: taller than wide, 3:4 cell inside a 3% border
        assertTrue(saved.getHeight() > saved.getWidth());
        Bitmap preview = BitmapFactory.decodeFile(viewer.getStringExtra("previewPath"));
        // 470 is the preview's longer side, here its height, since the saved picture is taller
        // than wide.
        assertEquals(470, preview.getHeight());
        Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=?", new String[] { path }, null);
        // Exactly one MediaStore row carries the saved path.
        assertEquals(1, row.getCount());
        assertFalse(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }

    @Test
    public void aJpegThatDoesNotDecodeToastsAndReturnsToIdle() throws Exception {
        Phone.setUp(2);
        CamActivity activity = Phone.camera();
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        Phone.idle();
        shadowOf(activity.camera).invokeAutoFocusCallback(true, activity.camera);
        // Three bytes do not decode as an image, so compose returns null and the save ends with
        // status 2, jpeg_not_decoded.
        activity.jpegCallback.onPictureTaken(new byte[] { 1, 2, 3 }, activity.camera);
        Phone.waitFor(() -> activity.state == 0);
        assertEquals(activity.getString(R.string.msg_save_error), ShadowToast.getTextOfLatestToast());
        // No viewer is started after a failed save.
        assertNull(Phone.started(activity));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("error jpeg_not_decoded")));
    }

    /**
     * Saves a 2x1 grid of two coloured frames with the settings as they stand.
     */
    Bitmap grid(Settings settings) throws Exception {
        settings.mGrid = 1;
        settings.sync(false);
        Capture.reset();
        // An NV21 buffer holds 1.5 bytes per pixel: 76800 Y bytes, then 38400 interleaved V and U
        // bytes.
        byte[] frame = new byte[320*240*3/2];
        for (int i = 0; i < frame.length; ++i) {
            // Y runs from 20 to 219, and the chroma alternates V 180 and U 90 from an even start,
            // which raises red and lowers blue so that black and white has a visible effect.
            frame[i] = (byte)(i < 320*240 ? i % 200 + 20 : i % 2 == 0 ? 180 : 90);
        }
        // Two copies at rotation 90 become 240 by 320 images that fill both cells.
        Capture.addFrame(frame, 320, 240, 90, false, false);
        Capture.addFrame(frame, 320, 240, 90, false, false);
        // A nanoTime name gives every call its own file, so earlier outputs are never overwritten.
        String path = new File(RuntimeEnvironment.getApplication().getDir("work", 0), System.nanoTime() + ".jpg").getPath();
        assertEquals(0, Phone.save(path));
        return BitmapFactory.decodeFile(path);
    }

    @Test
    public void eachSettingChangesTheSavedPicture() throws Exception {
        Phone.setUp(2);
        Capture.init(RuntimeEnvironment.getApplication(), null, null);
        Settings s = Settings.get();
        s.mFilter = 0;
        s.mMask = 0;
        Bitmap plain = grid(s);
        assertEquals("", Phone.message);

        s.mFilter = 1;
        assertFalse("filter", plain.sameAs(grid(s)));
        s.mFilter = 0;
        s.mFx = 3;
        assertFalse("effect", plain.sameAs(grid(s)));
        s.mFx = 0;
        s.mBw = true;
        Bitmap bw = grid(s);
        // A quarter across and half down lies inside the left cell; JPEG noise is allowed by
        // letting red and blue differ by under 8.
        int pixel = bw.getPixel(bw.getWidth()/4, bw.getHeight()/2);
        assertTrue(Math.abs(android.graphics.Color.red(pixel) - android.graphics.Color.blue(pixel)) < 8);
        assertFalse("bw", plain.sameAs(bw));
        s.mBw = false;
        // Styles 1 to 3 each move or drop borders, so each picture differs from the style 0 one.
        for (int style = 1; style < 4; ++style) {
            s.mBorderStyle = style;
            assertFalse("border style " + style, plain.sameAs(grid(s)));
        }
        s.mBorderStyle = 0;
        s.mBorderPct = 5;
        // A larger border percentage widens the picture: with 240 px cells, 5% gives a 24 px
        // border and a 552 px width, against 14 px and 522 px at 3%.
        assertTrue("border width", grid(s).getWidth() > plain.getWidth());
        s.mBorderPct = 3;
        // Masks 1 to 3 clip the cells to rounded, oval and diamond shapes, and each shows canvas
        // where the rectangle did not.
        for (int mask = 1; mask < 4; ++mask) {
            s.mMask = mask;
            assertFalse("mask " + mask, plain.sameAs(grid(s)));
        }
        s.mMask = 0;
        s.mCanvas = 1;
        Bitmap black = grid(s);
        // Pixel (1, 1) lies in the outer border, which shows the canvas colour; the mask ignores
        // the low bits that JPEG may change.
        assertEquals(0, black.getPixel(1, 1) & 0xf0f0f0);
        assertFalse("canvas", plain.sameAs(black));
    }

    @Test
    public void nothingCapturedAndAFailedWriteReportTheirReason() throws Exception {
        Phone.setUp(2);
        Context context = RuntimeEnvironment.getApplication();
        Capture.init(context, null, null);
        Settings.get().sync(false);
        Capture.reset();
        // With the frames and the still cleared there is nothing to compose, so status 1 and
        // nothing_captured come back.
        assertEquals(1, Phone.save(context.getDir("work", 0) + "/x.jpg"));
        assertEquals("nothing_captured", Phone.message);
        Capture.setJpeg(Phone.jpeg(40, 30, 0xff00ff00), 90, false, false);
        // A missing directory makes FileOutputStream throw, which save turns into status 3 and
        // write_failed.
        assertEquals(3, Phone.save("/no/such/dir/x.jpg"));
        assertEquals("write_failed", Phone.message);
    }
}
