/*
 * Draws a small preview of a grid layout into a bitmap: one rectangle per cell, fitted to the
 * layout's overall aspect, with the cells before frameIndex highlighted. mapIndex converts a
 * cell's row-major position into the number compared against frameIndex; with mirroring, cells are
 * numbered column by column from the right.
 */
package com.belmevel.icam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class RatioPreviewRenderer {
    Rect rect = new Rect();
    Paint paint = new Paint();

    public RatioPreviewRenderer() {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * With mirror, numbers cells down each column, starting from the rightmost column. For
     * example, 2 columns by 2 rows gives r = {2, 0, 3, 1}, so row-major index 0 maps to 2. Without
     * mirror, the index is returned unchanged. index must be below columns times rows.
     */
    public int mapIndex(int index, AspectRatio ar, boolean mirror) {
        if (mirror) {
            int[] r = new int[ar.columns * ar.rows];
            int k = 0;
            for (int x = ar.columns - 1; x >= 0; --x) {
                for (int y = 0; y < ar.rows; ++y) {
                    r[y * ar.columns + x] = k;
                    ++k;
                }
            }
            index = r[index];
        }
        return index;
    }

    /**
     * Uses only the bitmap width and lays the grid inside a width-by-width square at the top left.
     */
    void drawRatioGrid(Bitmap dest, AspectRatio ar, int frameIndex, boolean mirror) {
        final int w = dest.getWidth();

        // Gap of 3% of the width, at least 1 px, inset on every side of each cell.
        int line = Math.max(1, w * 3 / 100);
        Canvas canvas = new Canvas(dest);
        // Clears to transparent with SRC so that earlier drawings do not show through.
        canvas.drawColor(0, PorterDuff.Mode.SRC);
        float aspectRatio = ar.ratio * ar.columns / ar.rows;

        int offsetX = 0, offsetY = 0;
        // For example, ratio 0.75, 2 columns and 1 row give 1.5, wider than tall, so on a 300 px
        // bitmap offsetY = (300 - 200) / 2 = 50 and cells are 150 by 200.
        if (aspectRatio < 1.0)
            offsetX = (w - Math.round(w * aspectRatio)) / 2;
        else if (aspectRatio > 1.0)
            offsetY = (w - Math.round(w / aspectRatio)) / 2;

        // Integer division can leave a few unused pixels at the right or bottom edge.
        int pw = (w - offsetX * 2) / ar.columns;
        int ph = (w - offsetY * 2) / ar.rows;

        int index = 0;
        for (int y =  0; y < ar.rows; ++y) {
            for (int x = 0; x < ar.columns; ++x) {
                rect.left = x * pw + offsetX;
                rect.top = y * ph + offsetY;
                rect.right = rect.left + pw;
                rect.bottom = rect.top + ph;
                rect.inset(line, line);

                // Cells whose mapped number is below frameIndex are orange and the rest are white;
                // with frameIndex 0, all cells are white.
                if (mapIndex(index, ar, mirror) <= frameIndex - 1)
                    paint.setColor(0xffff6030);
                else
                    paint.setColor(0xffffffff);
                canvas.drawRect(rect, paint);
                ++index;
            }
        }
    }
}
