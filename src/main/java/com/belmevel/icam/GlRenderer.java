/*
 * GLSurfaceView renderer that hands drawing and the surface size to the Capture library. On the
 * first surface change in the process, it also records GPU limits and strings in DeviceInfo. The
 * width and height fields keep the latest surface size.
 */
package com.belmevel.icam;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.belmevel.lib.Capture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GlRenderer implements GLSurfaceView.Renderer {
    int width, height;

    @Override
    public void onDrawFrame(GL10 gl) {
        Capture.draw();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        DeviceInfo di = DeviceInfo.getInstance();
        // Queried here because GL calls need the current context on the render thread; the flag on
        // the DeviceInfo singleton makes this run once per process.
        if (!di.initialized) {
            // One array receives both integers: index 0 holds the maximum texture size and index 1
            // the texture image unit count.
            int[] values = new int[2];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, values, 0);
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, values, 1);
            di.vendor = GLES20.glGetString(GLES20.GL_VENDOR);
            di.renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            di.maxTextureSize = values[0];
            di.maxTextureUnits = values[1];
            di.initialized = true;
        }

        this.width = width;
        this.height = height;
        // Forwarded on every size change, not just the first.
        Capture.surface(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }
}
