/*
 * Keeps the app's capture options in one shared instance. load reads the stored indices and values
 * from SharedPreferences, using the defaults below when a key is absent. sync turns the grid,
 * filter and effect indices into columns, rows, aspect, curve and program from PresetData, hands
 * the instance to Capture and optionally saves. Only the indices are persisted; the derived fields
 * are rebuilt by each sync.
 */
package com.belmevel.icam;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmevel.lib.Capture;

public class Settings {
    static final boolean USE_BACK_CAM = false;
    static final int DEFAULT_MASK = 1;
    static final int DEFAULT_BORDER_STYLE = 0;
    static final int DEFAULT_BORDER_PCT = 3;
    /**
     * Bounds of the border-size slider in ExtrasActivity, which maps them onto progress 0..100.
     */
    static final int MIN_BORDER_PCT = 1;
    static final int MAX_BORDER_PCT = 5;
    static final int DEFAULT_FILTER = 1;
    static final long MAX_INTERVAL = 2000;
    static final long MIN_INTERVAL = 10;
    static final long MAX_DELAY = 10000;
    static final int NR_LOGOS = 3;
    /**
     * These counts match the id tables in ExtrasActivity: six canvases, four masks and four
     * borders.
     */
    static final int NR_CANVASES = 6;
    static final int NR_MASKS = 4;
    static final int NR_BORDERS = 4;

    private static Settings sInstance;

    SharedPreferences mPrefs;

    boolean mUseBack;
    int mFilter;
    int mGrid;
    int mFx;
    long mDelay;
    long mInterval;
    public float mAspect;
    public int mRows;
    public int mCols;
    public int mCurve;
    public int mProg;
    public boolean mBw;
    public int mMask;
    int mLogo;
    public int mCanvas;
    public int mBorderStyle;
    public int mBorderPct;

    protected Settings() {
    }

    public static Settings get() {
        if( sInstance == null ) {
            sInstance = new Settings();
        }

        return sInstance;
    }

    public void load(Context context) {
        // mPrefs is set only here, so load must run before save or sync(true).
        mPrefs = context.getSharedPreferences("com.belmevel.icam.settings", 0);
        mUseBack = mPrefs.getBoolean("useBack", USE_BACK_CAM);
        mFilter = mPrefs.getInt("filter", DEFAULT_FILTER);
        mGrid = mPrefs.getInt("grid", 0);
        mFx = mPrefs.getInt("fx", 0);
        mDelay = mPrefs.getLong("delay", 0);
        mInterval = mPrefs.getLong("interval", 0);

        mBorderStyle = mPrefs.getInt("borderStyle", DEFAULT_BORDER_STYLE);
        mBorderPct = mPrefs.getInt("borderPct", DEFAULT_BORDER_PCT);
        mMask = mPrefs.getInt("mask", DEFAULT_MASK);
        mCanvas = mPrefs.getInt("canvas", 0);
        mLogo = mPrefs.getInt("logo", 0);
        mBw = mPrefs.getBoolean("bw", false);
    }

    public void save() {
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putBoolean("useBack", mUseBack);
        ed.putInt("filter", mFilter);
        ed.putInt("grid", mGrid);
        ed.putInt("fx", mFx);
        ed.putLong("delay", mDelay);
        ed.putLong("interval", mInterval);
        ed.putInt("borderStyle", mBorderStyle);
        ed.putInt("borderPct", mBorderPct);
        ed.putInt("mask", mMask);
        ed.putInt("canvas", mCanvas);
        ed.putInt("logo", mLogo);
        ed.putBoolean("bw", mBw);
        // apply updates the in-memory preferences at once and writes them to disk asynchronously.
        ed.apply();
    }

    /**
     * mGrid, mFilter and mFx must be valid indices into the PresetData lists. Capture receives this
     * instance only after the derived values are set.
     */
    void sync(boolean save) {
        mCols = PresetData.aspectRatios.get(mGrid).columns;
        mRows = PresetData.aspectRatios.get(mGrid).rows;
        mAspect = PresetData.aspectRatios.get(mGrid).ratio;
        mCurve = PresetData.cities.get(mFilter).index;
        mProg = PresetData.effects.get(mFx).prog;
        Capture.setSettings(this);
        if( save ) save();
    }

    String track(int cam) {
        // Looks up the curve and program again from the indices instead of reading mCurve and
        // mProg, so the result holds even if sync hasn't run.
        int curve = PresetData.cities.get(mFilter).index;
        int prog = PresetData.effects.get(mFx).prog;
        // Joins every option into one dash-separated key:value string, with booleans as 1 or 0 and
        // the camera argument last.
        return String.format("fi:%d-gr:%d-fx:%d-de:%d-in:%d-bs:%d-bp:%d-ma:%d-ca:%d-lo:%d-bw:%d-cur:%d-fxt:%d-cam:%d",
                mFilter, mGrid, mFx, mDelay, mInterval, mBorderStyle, mBorderPct,
                mMask, mCanvas, mLogo, mBw?1:0, curve, prog, cam);
    }
}
