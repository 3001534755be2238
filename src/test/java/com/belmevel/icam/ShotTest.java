package com.belmevel.icam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShotTest {
    @Test
    public void volumeKeyTakesASingleShotAndOpensTheViewer() throws Exception {
        Phone.setUp(2);
        CamActivity activity = Phone.camera();
        System.out.println("focus " + activity.camera.getParameters().getSupportedFocusModes() + " flash " + activity.camera.getParameters().getSupportedFlashModes()+ " zoom " + activity.camera.getParameters().isZoomSupported() + " " + activity.previewSize.width + "x" + activity.previewSize.height + " pic " + activity.camera.getParameters().getPictureSize().width);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        Phone.idle();
        System.out.println("af " + shadowOf(activity.camera).hasRequestedAutoFocus() + " state " + activity.state);
        activity.jpegCallback.onPictureTaken(Phone.jpeg(300, 400, 0xff2040c0), activity.camera);
        Phone.waitFor(() -> activity.state == 0);
        Intent viewer = Phone.started(activity);
        assertEquals(ViewActivity.class.getName(), viewer.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(viewer.getStringExtra("fullPath"));
        System.out.println(saved.getWidth() + "x" + saved.getHeight() + " " + Integer.toHexString(saved.getPixel(saved.getWidth()/2, saved.getHeight()/2)));
    }
}
