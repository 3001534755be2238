/*
 * Robolectric tests for the album and the viewer, which save real JPEGs through Capture into the
 * app directory and then drive the activities. The first checks the MediaStore filter, the
 * newest-first order, the first thumbnail's colour and the intent a tap starts. The second checks
 * sharing and the ask-before-delete flow.
 */
package com.belmevel.icam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.belmevel.lib.Capture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    static String photo(String name, int color) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String path = StorageUtil.getAppDirectory(context) + "/" + name;
        new File(path).getParentFile().mkdirs();
        // Capture.reset drops anything left from an earlier save, so only this still is written.
        Capture.reset();
        // Rotation 90 turns the 400 by 300 JPEG into a 300 by 400 picture; the 0 expected is
        // Capture's success status.
        Capture.setJpeg(Phone.jpeg(400, 300, color), 90, false, false);
        assertEquals(0, Phone.save(path));
        // A second's pause gives each photo a later DATE_TAKEN, so the newest-first order between
        // two photos is definite.
        SystemClock.sleep(1000);
        return path;
    }

    static Bitmap thumb(RecyclerView list, int position) {
        BitmapDrawable drawable = (BitmapDrawable)((ImageView)list.getChildAt(position).findViewById(R.id.thumb)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    static Intent tap(AlbumActivity album, RecyclerView list, int position) {
        View child = list.getChildAt(position);
        // A press and a release at the child's centre, 50 ms apart, make one tap for the item
        // touch listener.
        float x = child.getLeft() + child.getWidth()/2, y = child.getTop() + child.getHeight()/2;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        return Phone.started(album);
    }

    @Test
    public void albumShowsTheAppsPhotosNewestFirstAndATapOpensTheViewer() throws Exception {
        Phone.setUp(2);
        Capture.init(RuntimeEnvironment.getApplication(), null, null);
        Settings.get().sync(false);
        photo("older.jpg", 0xffff0000);
        String newer = photo("newer.jpg", 0xff0000ff);
        ContentValues other = new ContentValues();
        other.put(MediaStore.Images.Media.DATA, "/sdcard/DCIM/other.jpg");
        // This row's path lies outside the app directory, so the album's LIKE filter must leave it
        // out, giving 2 items.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, other);

        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        RecyclerView list = (RecyclerView)album.findViewById(R.id.album_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Thumbnails fill in later, so the test waits until both cells have one.
        Phone.waitFor(() -> thumb(list, 0) != null && thumb(list, 1) != null);
        Bitmap first = thumb(list, 0);
        // The mask keeps the top two bits of red and of green; zero there means the centre is
        // blue, the newer photo, not the red older one.
        assertEquals(0, first.getPixel(first.getWidth()/2, first.getHeight()/2) & 0xc0c000);

        Intent viewer = tap(album, list, 0);
        assertEquals(ViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(newer, viewer.getStringExtra("fullPath"));
    }

    @Test
    public void viewerSharesTheFullImageAndDeletesFileAndRowAfterAsking() throws Exception {
        Phone.setUp(2);
        Capture.init(RuntimeEnvironment.getApplication(), null, null);
        Settings.get().sync(false);
        String path = photo("shown.jpg", 0xff00ff00);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewActivity.class);
        intent.putExtra("fullPath", path);
        intent.putExtra("previewPath", RuntimeEnvironment.getApplication().getDir("work", 0) + "/preview.jpg");
        ViewActivity viewer = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
        assertEquals(100, viewer.preview.getBitmap().getHeight());

        viewer.findViewById(R.id.share).performClick();
        Intent chooser = Phone.started(viewer);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        viewer.findViewById(R.id.delete).performClick();
        // Declining the dialog must keep the file; only confirming removes both the file and its
        // MediaStore row and closes the viewer.
        Phone.press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(new File(path).exists());
        viewer.findViewById(R.id.delete).performClick();
        Phone.press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(path).exists());
        Cursor rows = viewer.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // The store held only this one photo's row, so a count of 0 shows that the row was
        // deleted.
        assertEquals(0, rows.getCount());
        assertTrue(viewer.isFinishing());
    }
}
