/*
 * Implemented by CameraPreview's host; CameraPreview.onPreviewFrame sets both flags of
 * onFrameCaptured.
 */
package com.belmevel.icam;

/**
 * Told by CameraPreview of each preview frame and of each frame taken for a grid sequence.
 */
public interface PreviewReadyListener {
    void onPreviewReady();

    void onFrameCaptured(int count, boolean lastSub, boolean lastFrame);
}
