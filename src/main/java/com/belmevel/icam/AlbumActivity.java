/*
 * Shows the photos whose MediaStore path lies under the app directory in a three-column grid,
 * newest first, and opens a tapped one in ViewActivity. onCreate builds the list once. onResume
 * queries MediaStore again and fills two parallel lists, the adapter's items and paths, so one
 * grid position indexes both and onItemClick can find the file behind a cell.
 */
package com.belmevel.icam;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the app's photos, newest first. A tap opens the photo in the viewer.
 */
public class AlbumActivity extends BaseActivity implements RecyclerItemClickListener.OnItemClickListener {
    static final int COLUMNS = 3;

    AlbumAdapter adapter;
    List<String> paths = new ArrayList<>();
    int thumbSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album);

        // Each cell is a third of the screen width, e.g. 1080 px gives 360 px thumbnails, and
        // every AlbumItem gets that same size.
        thumbSize = getResources().getDisplayMetrics().widthPixels/COLUMNS;
        adapter = new AlbumAdapter(this, thumbSize, new BitmapCache(COLUMNS*20));

        RecyclerView list = (RecyclerView)findViewById(R.id.album_list);
        list.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        list.addItemDecoration(new SpacingDecoration(StorageUtil.scaleDensity(2, getResources().getDisplayMetrics().densityDpi)));
        list.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded again on every resume, so a photo deleted in the viewer is gone.
        List<AlbumItem> items = new ArrayList<>();
        paths.clear();
        // Column 0 is the row id and column 1 the file path; the LIKE pattern matches every path
        // that starts with the app directory and a slash.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA },
                MediaStore.Images.Media.DATA + " LIKE ?", new String[] { StorageUtil.getAppDirectory(this) + "/%" },
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // A null cursor leaves the grid empty rather than failing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(new AlbumItem(cursor.getLong(0), thumbSize));
                paths.add(cursor.getString(1));
            }
            cursor.close();
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, ViewActivity.class);
        intent.putExtra("fullPath", paths.get(position));
        intent.putExtra("previewPath", paths.get(position));
        startActivity(intent);
    }
}
