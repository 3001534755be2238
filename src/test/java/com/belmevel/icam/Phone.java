/*
 * Static helpers that stand in for the device in every test: cameras, storage, the media provider,
 * preview surface and frames, dialogs, started intents and screenshots. setUp must run before any
 * activity is built, because activities read the camera list, storage state and provider that it
 * registers. Most helpers end by idling the main looper, so work posted by a call is done before
 * the test asserts. message is the only static state the class keeps, and each callback broadcast
 * overwrites it.
 */
package com.belmevel.icam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;

import com.belmevel.lib.Capture;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import media.MediaProvider;

/**
 * Does the phone's part for the launcher and the tests: a back and a front camera, mounted storage
 * with free space, the media provider, the preview surface, preview frames and JPEGs.
 */
class Phone {
    /**
     * facing is set to the id, so id 0 is the back camera (90) and id 1 the front (270); storage
     * reports 100000 blocks with 50000 free and 50000 available.
     */
    static void setUp(int cameras) {
        // each test is a new process
        CamActivity.captureInitPending = true;
        SessionState.getInstance().setTimestamp(0);
        for (int id = 0; id < cameras; ++id) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    static CamActivity camera() {
        CamActivity activity = Robolectric.buildActivity(CamActivity.class).setup().get();
        frame(activity, (byte)128);
        return activity;
    }

    /**
     * Creates the preview surface where it is missing, then hands one grey frame of that brightness
     * to the preview.
     */
    static void frame(CamActivity activity, byte luma) {
        ShadowCamera camera = shadowOf(activity.camera);
        // Surface callbacks fire only while no preview is running, so later frames don't recreate
        // the surface.
        if (!camera.isPreviewing()) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.cameraPreview).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }
        // NV21 keeps width*height luma bytes first, then chroma; chroma at 128 means no colour, so
        // the frame is an even grey (for 640x480, 307200 luma bytes).
        byte[] nv21 = new byte[activity.previewBufferSize];
        java.util.Arrays.fill(nv21, 0, activity.previewSize.width*activity.previewSize.height, luma);
        java.util.Arrays.fill(nv21, activity.previewSize.width*activity.previewSize.height, nv21.length, (byte)128);
        camera.invokePreviewCallback(nv21);
        idle();
    }

    /**
     * Encodes a solid-colour bitmap of that size as a JPEG at quality 95.
     */
    static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * Text of the last callback broadcast; kept after save returns and replaced by the next one.
     */
    static String message;

    /**
     * Saves what Capture holds to that path and waits for its broadcast; returns the status.
     */
    static int save(String path) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver write the result; -1 means no broadcast
        // yet, so a broadcast carrying -1 can't be told apart from none.
        final int[] status = { -1 };
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                status[0] = intent.getIntExtra("intArg0", -1);
                message = intent.getStringExtra("strArg1");
            }
        }, new IntentFilter("callback"));
        // The preview goes to preview.jpg in the app's private "work" directory.
        Capture.save(path, context.getDir("work", 0) + "/preview.jpg", 100);
        // If no broadcast arrives before waitFor gives up, save returns -1.
        waitFor(() -> status[0] != -1);
        return status[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for work done off the UI thread.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 seconds, and it returns without failing, so
        // callers must check the condition themselves.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); ++i) {
            Thread.sleep(20);
            idle();
        }
    }

    static android.app.AlertDialog dialog() {
        // Idling first lets a dialog posted to the looper show; the cast fails on any other dialog
        // type, and the result is null when none has shown.
        idle();
        return (android.app.AlertDialog)org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        // Throws NullPointerException when no dialog has shown.
        dialog().getButton(button).performClick();
        idle();
    }

    static Intent started(Activity activity) {
        // Each call removes the intent it returns, so the next call gives the following one or
        // null.
        return shadowOf(activity).getNextStartedActivity();
    }

    static Bitmap screen(Activity activity) {
        // Idling 100 ms lets layout and short delayed posts run; a decor view of width or height 0
        // makes createBitmap throw.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        android.view.View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
