/*
 * Static helpers for density scaling, picture-folder paths, and the state and free space of
 * external storage.
 */
package com.belmevel.icam;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;

public class StorageUtil {
    static int scaleDensity(int x, int drawableDensity) {
        // DENSITY_DEFAULT is 160, so 48 at a density of 320 gives 48*320/160 = 96.
        return (x * drawableDensity) / DisplayMetrics.DENSITY_DEFAULT;
    }

    static String getAppDirectory(Context context) {
        Resources res = context.getResources();
        // The result is the public Pictures folder path, a slash and the app_name string; the old
        // variant uses app_name_old instead.
        return String.format("%s/%s", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(), res.getString(R.string.app_name));
    }

    static String getOldAppDirectory(Context context) {
        Resources res = context.getResources();
        return String.format("%s/%s", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(), res.getString(R.string.app_name_old));
    }

    static boolean isStorageMounted() {
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();

        // Only a writable mount counts; read-only and every other state return false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = false;
        }

        return mExternalStorageAvailable;
    }

    static float getFreeSpaceMb() {
        float freeSizeMb = 0;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Float values keep blocks times block size from overflowing an int: 1000 blocks of
            // 4096 bytes give 4096000/1048576 ≈ 3.9 MB. On any exception the result stays 0.
            float availableBlocks = stat.getAvailableBlocks();
            float blockSize = stat.getBlockSize();
            freeSizeMb = (availableBlocks*blockSize)/(1024*1024);
        } catch( Exception e ) {
            Log.e("Util", "StatFs", e);
        }
        return freeSizeMb;
    }
}
