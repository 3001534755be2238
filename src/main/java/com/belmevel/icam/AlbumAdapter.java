/*
 * Shows album thumbnails in a RecyclerView list backed by a list of AlbumItem. Binding a row
 * clears its image, then either takes the bitmap from the shared BitmapCache, keyed by the album
 * id cast to int, or starts a ThumbLoader on the thread pool. The loader compares the holder's
 * current albumId with its own twice: before loading in the background, and again before showing
 * the result on the UI thread. A holder recycled for another album is therefore skipped, and each
 * bitmap that is shown is also stored in the cache.
 */
package com.belmevel.icam;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {
    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        /**
         * Volatile because the background load reads it while the UI thread may rebind the holder
         * to another album.
         */
        volatile long albumId;
        View highlight;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView)itemView.findViewById(R.id.thumb);
            highlight = itemView.findViewById(R.id.highlight);
        }
    }

    /**
     * Shared empty list, so getItemCount is 0 before setItems and after setItems(null).
     */
    static final List<AlbumItem> emptyItems = new ArrayList<>(0);

    BaseActivity activity;
    List<AlbumItem> items = emptyItems;
    int thumbSize;
    BitmapCache cache;

    AlbumAdapter(BaseActivity activity, int thumbSize, BitmapCache cache) {
        super();
        this.activity = activity;
        this.thumbSize = thumbSize;
        this.cache = cache;
    }

    void setItems(List<AlbumItem> items) {
        if( items == null ) this.items = emptyItems;
        else this.items = items;
    }

    public AlbumViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = inflater.inflate(R.layout.album_item, parent, false);
        return new AlbumViewHolder(itemView);
    }

    public void bindThumb(AlbumViewHolder holder, int position) {
        AlbumItem item = items.get(position);
        holder.albumId = item.id;
        // Clearing first keeps a recycled holder from showing the previous album's image while the
        // new load runs.
        holder.thumb.setImageBitmap(null);
        holder.highlight.setVisibility(View.INVISIBLE);

        Bitmap thumb = cache.get((int)holder.albumId);
        if( thumb != null ) {
            holder.thumb.setImageBitmap(thumb);
        } else {
            new ThumbLoader(holder, item.id, item.size).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        AlbumViewHolder holder = (AlbumViewHolder)viewHolder;
        bindThumb(holder, i);
    }

    private class ThumbLoader extends AsyncTask<Void, Void, Bitmap> {
        AlbumViewHolder holder;
        long albumId;
        int size;
        public ThumbLoader(AlbumViewHolder holder, long albumId, int size) {
            this.holder = holder;
            this.albumId = albumId;
            this.size = size;
        }

        protected Bitmap loadThumb(Void... params) {
            // skip loading when the holder has been rebound to another item
            if( holder.albumId == albumId ) {
                return Thumbnails.load(activity, (int)albumId, size);
            } else {
                return null;
            }
        }

        protected void showThumb(Bitmap result) {
            // A null result from a skipped load is neither shown nor cached.
            if( result != null && holder.albumId == albumId) {
                holder.thumb.setImageBitmap(result);
                cache.put((int)albumId, result);
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loadThumb(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showThumb(result);
        }
    }
}
