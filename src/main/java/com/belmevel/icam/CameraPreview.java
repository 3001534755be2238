/*
 * Runs the camera preview on this surface and feeds preview frames to Capture while a grid
 * sequence is active. begin starts the preview only once the camera has been handed in and the
 * surface exists, whichever of the two comes second. Each frame marks the preview ready, tells the
 * listener, may be copied into Capture, and always has its buffer returned to the camera. The
 * sequence state is count, taken, takeNext and nextFrameTime, set by startSequence and cleared by
 * reset.
 */
package com.belmevel.icam;

import android.content.Context;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belmevel.lib.Capture;

/**
 * The camera's preview display. Frames arrive in buffers of the size CamActivity computes; each
 * buffer goes back to the camera once read. A grid sequence takes count frames, one every interval
 * ms, or one a press when the interval is off.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    PreviewReadyListener listener;
    Camera camera;
    Camera.Size previewSize;
    int bufferSize;
    boolean surfaceReady, ready, front, mirrored;
    int rotation;

    // sequence: frames to take, frames taken, whether the next frame is wanted, interval in ms
    int count, taken;
    boolean takeNext;
    long interval, nextFrameTime;

    public CameraPreview(Context context, PreviewReadyListener listener) {
        super(context);
        this.listener = listener;
        getHolder().addCallback(this);
    }

    void startPreview(Camera camera, int bufferSize, Camera.Size previewSize) {
        this.camera = camera;
        this.bufferSize = bufferSize;
        this.previewSize = previewSize;
        if (surfaceReady) {
            begin();
        }
    }

    /**
     * The preview display is set once the surface exists.
     */
    void begin() {
        try {
            camera.setPreviewDisplay(getHolder());
            // Two buffers let the camera fill one while the other is being read; with no buffer
            // queued, no frames arrive.
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.setPreviewCallbackWithBuffer(this);
            camera.startPreview();
        } catch (Exception ex) {
            Log.e("CameraPreview", "Unable to start preview", ex);
        }
    }

    void stopPreview() {
        ready = false;
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            // Clearing camera keeps a later surfaceCreated from calling begin on a stopped camera.
            camera = null;
        }
    }

    boolean isReady() {
        return ready;
    }

    void setFrontCamera(boolean value) {
        front = value;
    }

    void setRotation(int value) {
        rotation = value;
    }

    void setMirrored(boolean value) {
        mirrored = value;
    }

    /**
     * takePicture stops the frames until the camera is restarted.
     */
    void prepareCapture() {
        ready = false;
        camera.setPreviewCallbackWithBuffer(null);
    }

    void startSequence(long interval, int count) {
        this.interval = interval;
        this.count = count;
        taken = 0;
        takeNext = true;
        // A nextFrameTime of 0 lets the very next frame be taken at once.
        nextFrameTime = 0;
    }

    boolean hasPendingSequence() {
        return taken < count;
    }

    void continueSequence() {
        takeNext = true;
    }

    void reset() {
        count = taken = 0;
        takeNext = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        ready = true;
        listener.onPreviewReady();
        long now = SystemClock.uptimeMillis();
        if (takeNext && taken < count && now >= nextFrameTime) {
            Capture.addFrame(data, previewSize.width, previewSize.height, rotation, front, mirrored);
            ++taken;
            // Below MIN_INTERVAL each press takes one frame: takeNext drops to false and
            // continueSequence must raise it again. At or above it, count 4 takes frames one
            // interval apart, and the fourth frame reports (4, true, true).
            boolean manual = interval < Settings.MIN_INTERVAL;
            nextFrameTime = now + interval;
            takeNext = !manual && taken < count;
            listener.onFrameCaptured(taken, taken == count, !takeNext);
        }
        // The buffer must go back on every frame, taken or not; addFrame has already copied the
        // data.
        camera.addCallbackBuffer(data);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            begin();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
