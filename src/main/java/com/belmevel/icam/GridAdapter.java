/*
 * Feeds a grid picker with one square cell per PresetData.aspectRatios entry. The position is the
 * list index, and it is compared with Settings mGrid to mark the chosen layout.
 */
package com.belmevel.icam;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * One cell for each grid layout; the chosen one is drawn filled.
 */
public class GridAdapter extends BaseAdapter {
    Context context;
    RatioPreviewRenderer renderer = new RatioPreviewRenderer();

    GridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return PresetData.aspectRatios.size();
    }

    @Override
    public Object getItem(int position) {
        return PresetData.aspectRatios.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused, but a new bitmap is drawn on every call.
        ImageView view = convertView != null ? (ImageView)convertView : new ImageView(context);
        int size = StorageUtil.scaleDensity(48, context.getResources().getDisplayMetrics().densityDpi);
        view.setLayoutParams(new GridView.LayoutParams(size, size));

        AspectRatio ratio = PresetData.aspectRatios.get(position);
        boolean chosen = position == Settings.get().mGrid;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The chosen cell passes columns times rows as its count, e.g. 6 for a 3 by 2 grid, so
        // every cell is filled; the others pass 0.
        renderer.drawRatioGrid(bitmap, ratio, chosen ? ratio.columns*ratio.rows : 0, false);
        view.setImageBitmap(bitmap);
        view.setSelected(chosen);
        return view;
    }
}
