/*
 * Holds the static capture state shared by the camera screen: the preview frames of a grid or one
 * still JPEG, plus settings, shutter sound and GL surface size. Callers set the context with init
 * and the settings with setSettings, add frames or a still, then call save. save snapshots both,
 * then composes and writes the picture on one background thread, registers it in MediaStore and
 * reports back through a local broadcast. reset empties the frames and the still before the next
 * capture.
 */
package com.belmevel.lib;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaActionSound;
import android.opengl.GLES20;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.belmevel.icam.AspectRatio;
import com.belmevel.icam.RatioPreviewRenderer;
import com.belmevel.icam.Settings;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the captured still or grid frames and saves them as one picture off the UI thread. The
 * settings map onto the picture so:
 * - filter (mCurve, the filter's own number; 0 none): a tone curve per channel, gamma
 *   1 + (d - 4.5) / 6 from the number's units (red), tens (green) and hundreds (blue) digit;
 * - effect (mProg, 0 none): a 30% wash of the hue (mProg - 1) * 40 degrees;
 * - black and white (mBw): each pixel turned to its luminance;
 * - mask (mMask), the cells' shape: rectangle, rounded rectangle, ellipse, diamond;
 * - border (mBorderPct percent of the cells' width) in the canvas colour; border style
 *   (mBorderStyle): around and between the cells, between only, around only, or around and
 *   between with a bottom three times as wide;
 * - canvas (mCanvas), what fills around the cells: white, black, grey, cream, pink, sky blue.
 * The GL surface is only cleared, so that the camera preview shows beneath it.
 */
public class Capture {
    /**
     * Indexed by the canvas setting, 0 to 5, in the order the class comment lists them; an index
     * outside that range throws in compose, which save reports as status 3.
     */
    static final int[] CANVASES = { 0xffffffff, 0xff000000, 0xff808080, 0xfff5ecd0, 0xfff4b8c8, 0xff87ceeb };

    /**
     * One captured image: width 0 marks a JPEG still, any other width an NV21 frame of width by
     * height.
     */
    static class Frame {
        byte[] data;
        int width, height, rotation;
        boolean front, mirrored;
    }

    /**
     * The settings that a save applies, taken when it starts.
     */
    static class Look {
        /**
         * Copied from Settings before the background work starts, so changes made during a save do
         * not reach it.
         */
        final int curve, prog, mask, canvas, borderStyle, borderPct;
        final boolean bw;

        Look(Settings s) {
            curve = s.mCurve;
            prog = s.mProg;
            bw = s.mBw;
            mask = s.mMask;
            canvas = s.mCanvas;
            borderStyle = s.mBorderStyle;
            borderPct = s.mBorderPct;
        }
    }

    static Context context;
    static Settings settings;
    static int menuPage, surfaceWidth, surfaceHeight;
    static boolean menuVisible;
    static MediaActionSound sound;
    static final List<Frame> frames = new ArrayList<>();
    static Frame still;
    /**
     * A single thread runs saves one at a time, in call order.
     */
    static final ExecutorService saver = Executors.newSingleThreadExecutor();

    public static void init(Context context, AssetManager assets, String workDir) {
        Capture.context = context.getApplicationContext();
    }

    public static void setSettings(Settings settings) {
        Capture.settings = settings;
    }

    public static void setMenuPage(int page) {
        menuPage = page;
    }

    public static void showMenu(boolean visible) {
        menuVisible = visible;
    }

    public static void surface(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    public static void draw() {
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public static void reset() {
        frames.clear();
        still = null;
    }

    public static void setJpeg(byte[] jpeg, int rotation, boolean front, boolean mirrored) {
        // The JPEG array is kept as given; its width of 0 sends it through BitmapFactory in
        // compose.
        still = frame(jpeg, 0, 0, rotation, front, mirrored);
    }

    /**
     * Copies one NV21 preview frame, since the camera reuses its buffers.
     */
    public static void addFrame(byte[] nv21, int width, int height, int rotation, boolean front, boolean mirrored) {
        frames.add(frame(nv21.clone(), width, height, rotation, front, mirrored));
    }

    static Frame frame(byte[] data, int width, int height, int rotation, boolean front, boolean mirrored) {
        Frame f = new Frame();
        f.data = data;
        f.width = width;
        f.height = height;
        f.rotation = rotation;
        f.front = front;
        f.mirrored = mirrored;
        return f;
    }

    public static void loadSound() {
        if (sound == null) {
            sound = new MediaActionSound();
            sound.load(MediaActionSound.SHUTTER_CLICK);
        }
    }

    public static void unloadSound() {
        if (sound != null) {
            sound.release();
            sound = null;
        }
    }

    public static void playSound(String name) {
        // Only the name shutter plays, and only after loadSound; any other name does nothing.
        if (sound != null && name.equals("shutter")) {
            sound.play(MediaActionSound.SHUTTER_CLICK);
        }
    }

    /**
     * Ends in a "callback" broadcast of type 1: intArg0 the status (0 on success), strArg0 the
     * full path, strArg1 a message ("" on success).
     */
    public static void save(final String fullPath, final String previewPath, final int previewSize) {
        // The list and the still are captured now, the still first so that it is frame 0, and a
        // still forces a 1 by 1 grid whatever mCols and mRows say.
        final List<Frame> shots = new ArrayList<>(frames);
        if (still != null) {
            shots.add(0, still);
        }
        final AspectRatio grid = new AspectRatio(settings.mAspect, still != null ? 1 : settings.mCols, still != null ? 1 : settings.mRows);
        final Look look = new Look(settings);
        saver.execute(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                String message = "";
                try {
                    // compose runs only for a non-empty list. Status 1 means nothing was captured,
                    // 2 a JPEG that failed to decode, and 3 any exception while composing, writing
                    // or inserting.
                    Bitmap picture = shots.isEmpty() ? null : compose(shots, grid, look);
                    if (shots.isEmpty()) {
                        status = 1;
                        message = "nothing_captured";
                    } else if (picture == null) {
                        status = 2;
                        message = "jpeg_not_decoded";
                    } else {
                        write(picture, fullPath);
                        // The preview's longer side becomes previewSize, e.g. a 522 by 348 picture
                        // with previewSize 470 scales by 0.900 to 470 by 313.
                        float scale = (float)previewSize / Math.max(picture.getWidth(), picture.getHeight());
                        write(Bitmap.createScaledBitmap(picture, Math.round(picture.getWidth()*scale),
                                Math.round(picture.getHeight()*scale), true), previewPath);
                        // The MediaStore row is added only after both files are written, with
                        // DATE_TAKEN set to the save time, which is what the album sorts by.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, fullPath);
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                } catch (Exception ex) {
                    Log.e("Capture", "save", ex);
                    status = 3;
                    message = "write_failed";
                }
                // The broadcast is sent whether the save succeeded or not, with the status and
                // message set above.
                Intent intent = new Intent("callback");
                intent.putExtra("type", 1);
                intent.putExtra("intArg0", status);
                intent.putExtra("strArg0", fullPath);
                intent.putExtra("strArg1", message);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    static void write(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // compress returning false becomes an IOException, so save reports status 3; the
            // stream is closed either way.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException("compress " + path);
            }
        }
    }

    /**
     * Places the frames in the grid's cells in the order the HUD thumbnail fills them; null when
     * the still does not decode.
     */
    static Bitmap compose(List<Frame> shots, AspectRatio grid, Look look) {
        List<Bitmap> images = new ArrayList<>();
        for (Frame f : shots) {
            Bitmap raw = f.width == 0 ? BitmapFactory.decodeByteArray(f.data, 0, f.data.length) : nv21ToBitmap(f.data, f.width, f.height);
            if (raw == null) {
                return null;
            }
            // Each frame is rotated by its own rotation and, for the front camera, flipped left to
            // right after the rotation.
            Matrix m = new Matrix();
            m.postRotate(f.rotation);
            if (f.front) {
                m.postScale(-1, 1);
            }
            images.add(Bitmap.createBitmap(raw, 0, 0, raw.getWidth(), raw.getHeight(), m, true));
        }
        Bitmap first = images.get(0);
        // Cells take the first image's size trimmed to the grid ratio. E.g. a 240 by 320 image
        // with ratio 0.75 gives 240 by 320 cells; with ratio 1 it gives 240 by 240.
        int cellW = Math.min(first.getWidth(), Math.round(first.getHeight()*grid.ratio));
        int cellH = Math.round(cellW/grid.ratio);
        // The border is a percentage of the cells' total width, at least 1 px: two 240 px columns
        // at 3% give 480*3/100 = 14.
        int style = look.borderStyle, border = Math.max(1, grid.columns*cellW*look.borderPct/100);
        // Style 1 drops the outer border, style 2 drops the inner gaps, and style 3 makes only the
        // bottom edge three borders tall.
        int outer = style == 1 ? 0 : border, inner = style == 2 ? 0 : border, bottom = style == 3 ? 3*border : outer;
        // E.g. 2 by 1 cells of 240 by 320 with a border of 14 and style 0 make a 522 by 348
        // picture.
        Bitmap out = Bitmap.createBitmap(grid.columns*cellW + (grid.columns - 1)*inner + 2*outer,
                grid.rows*cellH + (grid.rows - 1)*inner + outer + bottom, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(CANVASES[look.canvas]);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        RatioPreviewRenderer renderer = new RatioPreviewRenderer();
        for (int y = 0, index = 0; y < grid.rows; ++y) {
            for (int x = 0; x < grid.columns; ++x, ++index) {
                // mapIndex picks which image fills this cell index, using the first shot's
                // mirrored flag; a cell whose image is missing keeps the canvas colour.
                int k = renderer.mapIndex(index, grid, shots.get(0).mirrored);
                if (k >= images.size()) {
                    continue;
                }
                // The look is applied per cell after cropping, so only cell pixels change and the
                // canvas keeps its colour.
                Bitmap cell = crop(images.get(k), cellW, cellH);
                applyLook(cell, look);
                RectF dst = new RectF(outer + x*(cellW + inner), outer + y*(cellH + inner), 0, 0);
                dst.right = dst.left + cellW;
                dst.bottom = dst.top + cellH;
                canvas.save();
                // save and restore bound the clip to this one cell; the parts of the cell outside
                // the mask shape leave the canvas showing.
                canvas.clipPath(maskPath(dst, look.mask));
                canvas.drawBitmap(cell, null, dst, paint);
                canvas.restore();
            }
        }
        return out;
    }

    static Path maskPath(RectF r, int mask) {
        Path path = new Path();
        if (mask == 1) {
            // The corner radius is a tenth of the shorter side, e.g. 24 px for a 240 by 320 cell.
            float radius = Math.min(r.width(), r.height())/10;
            path.addRoundRect(r, radius, radius, Path.Direction.CW);
        } else if (mask == 2) {
            path.addOval(r, Path.Direction.CW);
        } else if (mask == 3) {
            path.moveTo(r.centerX(), r.top);
            path.lineTo(r.right, r.centerY());
            path.lineTo(r.centerX(), r.bottom);
            path.lineTo(r.left, r.centerY());
            path.close();
        } else {
            path.addRect(r, Path.Direction.CW);
        }
        return path;
    }

    /**
     * The centre of the image at the cell's aspect ratio, scaled to the cell.
     */
    static Bitmap crop(Bitmap image, int width, int height) {
        int w = image.getWidth(), h = image.getHeight();
        // cw and ch are the largest centred region with the cell's shape. E.g. a 240 by 320 image
        // into a 100 by 100 cell takes rows 40 to 280 and all columns.
        int cw = Math.min(w, h*width/height), ch = Math.min(h, w*height/width);
        Rect src = new Rect((w - cw)/2, (h - ch)/2, (w + cw)/2, (h + ch)/2);
        Bitmap cell = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(cell).drawBitmap(image, src, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return cell;
    }

    static void applyLook(Bitmap bitmap, Look look) {
        int curve = look.curve, prog = look.prog;
        boolean bw = look.bw;
        // With no filter, no effect and no black and white, the bitmap is left untouched.
        if (curve == 0 && prog == 0 && !bw) {
            return;
        }
        int[][] lut = new int[3][256];
        for (int ch = 0, digits = curve; ch < 3; ++ch, digits /= 10) {
            // With a curve set, each digit from 0 to 9 gives a gamma from 0.25 to 1.75, so low
            // digits brighten and high digits darken. E.g. curve 1 gives red 0.417 and green and
            // blue 0.25, turning a green value of 64 into 180.
            double gamma = curve == 0 ? 1 : 1 + (digits % 10 - 4.5)/6;
            for (int v = 0; v < 256; ++v) {
                lut[ch][v] = (int)Math.round(255*Math.pow(v/255.0, gamma));
            }
        }
        // The tint is the fully saturated hue (prog - 1)*40 degrees, e.g. prog 1 is pure red.
        int tint = prog == 0 ? 0 : Color.HSVToColor(new float[] { (prog - 1)*40, 1, 1 });
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w*h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; ++i) {
            int r = lut[0][Color.red(pixels[i])], g = lut[1][Color.green(pixels[i])], b = lut[2][Color.blue(pixels[i])];
            if (prog != 0) {
                // The effect keeps 70% of the curved value and adds 30% of the tint: a red of 100
                // under a tint red of 255 becomes (700 + 765)/10 = 146.
                r = (r*7 + Color.red(tint)*3)/10;
                g = (g*7 + Color.green(tint)*3)/10;
                b = (b*7 + Color.blue(tint)*3)/10;
            }
            if (bw) {
                // The luminance weights sum to 1000, so white stays 255 and all three channels get
                // the same value.
                r = g = b = (r*299 + g*587 + b*114)/1000;
            }
            pixels[i] = Color.rgb(r, g, b);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * NV21 (a Y plane, then interleaved V and U at half resolution) to opaque pixels.
     */
    static Bitmap nv21ToBitmap(byte[] data, int width, int height) {
        int[] argb = new int[width*height];
        for (int j = 0; j < height; ++j) {
            // The VU plane starts after the width*height Y bytes and holds one row of width bytes
            // for every two image rows, hence j >> 1.
            int uv = width*height + (j >> 1)*width, u = 0, v = 0;
            for (int i = 0; i < width; ++i) {
                int y = Math.max(0, (0xff & data[j*width + i]) - 16)*1192;
                // A new V, U pair is read at each even column and reused for the odd column after
                // it, V first as NV21 orders them.
                if ((i & 1) == 0) {
                    v = (0xff & data[uv++]) - 128;
                    u = (0xff & data[uv++]) - 128;
                }
                int r = clamp(y + 1634*v), g = clamp(y - 833*v - 400*u), b = clamp(y + 2066*u);
                // Values are clamped to 18 bits, and each shift moves bits 10 to 17 into that
                // channel's byte of the ARGB int, with alpha set opaque.
                argb[j*width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    static int clamp(int value) {
        return Math.max(0, Math.min(262143, value));
    }
}
