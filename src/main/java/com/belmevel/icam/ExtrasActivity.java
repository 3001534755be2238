/*
 * Screen with three tabs for picking a border style, a mask and a canvas, plus a slider for the
 * border size, all written to the shared Settings. Each choice view is found by id, given a shared
 * click listener and mapped to its index. A click moves the selected state from the view at the
 * stored index to the clicked one, stores the new index and calls sync(true), which recomputes the
 * derived settings and saves them. onCreate marks the stored choices as selected, so Settings must
 * already hold indices within the id tables.
 */
package com.belmevel.icam;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class ExtrasActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    LayoutInflater inflater;
    Settings settings = Settings.get();

    /**
     * Sized from the id tables, so index i in a view array, its id table and its index map all
     * refer to the same choice.
     */
    View[] borderViews = new View[borderIds.length];
    View[] maskViews = new View[maskIds.length];
    View[] canvasViews = new View[canvasIds.length];

    final Map<View, Integer> borderIndex = new HashMap<>();
    final Map<View, Integer> maskIndex = new HashMap<>();
    final Map<View, Integer> canvasIndex = new HashMap<>();

    TabHost tabHost;
    SeekBar borderSeekBar;

    static final int[] borderIds = new int[] {
            R.id.border_0,
            R.id.border_1,
            R.id.border_2,
            R.id.border_3
    };

    static final int[] maskIds = new int[] {
            R.id.mask_0,
            R.id.mask_1,
            R.id.mask_2,
            R.id.mask_3
    };

    static final int[] canvasIds = new int[] {
            R.id.canvas_0,
            R.id.canvas_1,
            R.id.canvas_2,
            R.id.canvas_3,
            R.id.canvas_4,
            R.id.canvas_5
    };

    View.OnClickListener borderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reading the old index before overwriting it is what clears the previous selection.
            borderViews[settings.mBorderStyle].setSelected(false);
            view.setSelected(true);
            settings.mBorderStyle = borderIndex.get(view);
            settings.sync(true);
            onBorderStyleChanged();
        }
    };

    View.OnClickListener maskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            maskViews[settings.mMask].setSelected(false);
            view.setSelected(true);
            settings.mMask = maskIndex.get(view);
            settings.sync(true);
        }
    };

    View.OnClickListener canvasClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            canvasViews[settings.mCanvas].setSelected(false);
            view.setSelected(true);
            settings.mCanvas = canvasIndex.get(view);
            settings.sync(true);
        }
    };

    private TabHost.TabSpec createTab(final String text, int contentId) {
        final TabHost.TabSpec tabSpec = tabHost.newTabSpec("");
        tabSpec.setIndicator(createTabIndicator(text));
        tabSpec.setContent(contentId);
        return tabSpec;
    }

    private View createTabIndicator(final String text) {
        final View tab = inflater.inflate(R.layout.tab, null);
        final TextView tv = (TextView) tab.findViewById(R.id.tab_text);
        tv.setText(text);
        return tab;
    }

    private void setupTabs() {
        // setup() is required before addTab when the TabHost comes from findViewById rather than
        // from a TabActivity.
        tabHost.setup();
        Resources res = getResources();
        tabHost.addTab(createTab(res.getString(R.string.label_border), R.id.border_page));
        tabHost.addTab(createTab(res.getString(R.string.label_mask), R.id.mask_page));
        tabHost.addTab(createTab(res.getString(R.string.label_canvas), R.id.canvas_page));
        tabHost.setCurrentTab(0);
    }

    void updateBorderSlider() {
        // Maps a border percentage in MIN..MAX onto slider progress 0..100: with bounds 1 and 5, a
        // stored 3 gives (3-1)*100/4 = 50.
        int borderSize = (settings.mBorderPct - Settings.MIN_BORDER_PCT)
                *100/(Settings.MAX_BORDER_PCT - Settings.MIN_BORDER_PCT);
        borderSeekBar.setProgress(borderSize);
    }

    void applyBorderSlider() {
        int seekBarValue = borderSeekBar.getProgress();
        // Inverse mapping with integer division: progress 50 gives 1+200/100 = 3, progress 49
        // gives 1+196/100 = 2, and only 100 reaches 5.
        int borderSize = Settings.MIN_BORDER_PCT +
                seekBarValue*(Settings.MAX_BORDER_PCT - Settings.MIN_BORDER_PCT)/100;
        settings.mBorderPct = borderSize;
        settings.sync(true);
        onBorderSizeChanged();
    }

    /**
     * Empty hooks in this class, called after the border size or style changes.
     */
    void onBorderSizeChanged() {
    }

    void onBorderStyleChanged() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.extras);

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        tabHost = (TabHost)findViewById(R.id.tabhost);

        setupTabs();

        borderSeekBar = (SeekBar)findViewById(R.id.border);
        borderSeekBar.setOnSeekBarChangeListener(this);
        // setProgress here also reaches onProgressChanged, but with fromUser false, so the stored
        // value is not written back.
        updateBorderSlider();
        onBorderStyleChanged();

        for( int i = 0; i < borderIds.length; i++ ) {
            borderViews[i] = findViewById(borderIds[i]);
            borderViews[i].setOnClickListener(borderClickListener);
            borderIndex.put(borderViews[i], i);
        }

        for( int i = 0; i < maskIds.length; i++ ) {
            maskViews[i] = findViewById(maskIds[i]);
            maskViews[i].setOnClickListener(maskClickListener);
            maskIndex.put(maskViews[i], i);
        }

        for( int i = 0; i < canvasIds.length; i++ ) {
            canvasViews[i] = findViewById(canvasIds[i]);
            canvasViews[i].setOnClickListener(canvasClickListener);
            canvasIndex.put(canvasViews[i], i);
        }

        // Done after all three loops, since each view array is filled only there.
        borderViews[settings.mBorderStyle].setSelected(true);
        maskViews[settings.mMask].setSelected(true);
        canvasViews[settings.mCanvas].setSelected(true);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // Only user drags are applied; programmatic changes from updateBorderSlider are ignored.
        if( fromUser && seekBar==borderSeekBar ) {
            applyBorderSlider();
        }
    }
}
