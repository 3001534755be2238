/*
 * Looks up a photo's file path by its MediaStore row id and decodes a reduced copy of the file for
 * a thumbnail.
 */
package com.belmevel.icam;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

public class Thumbnails {
    /**
     * The photo of that MediaStore id, decoded at the largest power-of-two reduction that keeps
     * both sides at least size; null when the row or the file is missing.
     */
    static Bitmap load(Context context, int id, int size) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media._ID + "=?",
                new String[] { String.valueOf(id) }, null);
        if (cursor == null) {
            return null;
        }
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while halving again still leaves both sides at least size. E.g.
        // 4000 by 3000 with size 360 stops at 8 and decodes 500 by 375.
        while (options.outWidth/(options.inSampleSize*2) >= size && options.outHeight/(options.inSampleSize*2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // decodeFile returns null for a file it cannot read, and the caller gets that null as it
        // is.
        return BitmapFactory.decodeFile(path, options);
    }
}
