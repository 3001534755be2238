/*
 * GLSurfaceView set up for an OpenGL ES 2 context with an 8-bit RGBA config, no depth or stencil
 * buffer and a translucent surface, drawn only when a render is requested.
 */
package com.belmevel.icam;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

class PreviewSurfaceView extends GLSurfaceView {


    public PreviewSurfaceView(Context context, GlRenderer renderer) {
        super(context);
        // The context version and config chooser have to be set before setRenderer, which starts
        // the render thread.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }
}
