/*
 * Walks through the start screen, accepts consent and opens the camera with one grey frame on the
 * preview, saving a PNG of each screen. It makes no assertions, so it passes unless a step throws,
 * and it relies on Phone.setUp(2) for cameras and storage. The camera is built from the intent
 * StartActivity started, as it would be on a phone.
 */
package com.belmevel.icam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user does: the start screen, then the camera with the preview up. Prints
 * the screens it reaches and writes a PNG of each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        Phone.setUp(2);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        show(start, "start");
        // with no SIM the country is unknown, so consent is asked: the user agrees
        Phone.press(AlertDialog.BUTTON_POSITIVE);
        // getNextStartedActivity consumes the intent, so it is read once and reused.
        Intent next = Phone.started(start);
        CamActivity camera = Robolectric.buildActivity(CamActivity.class, next).setup().get();
        Phone.frame(camera, (byte)128);
        show(camera, "camera");
    }

    /**
     * mkdirs' result is ignored and an existing file of that name is overwritten;
     * try-with-resources closes the stream even if compress throws, and PNG ignores the quality
     * value of 100.
     */
    static void show(Activity activity, String name) throws Exception {
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            Phone.screen(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("reached " + activity.getClass().getSimpleName() + ": target/screens/" + name + ".png");
    }
}
