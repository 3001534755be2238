/*
 * Shows a saved photo and lets the user share or delete it. onCreate reads the path extras,
 * decodes the preview file into the ImageView and routes both buttons to onClick. Sharing sends a
 * file URI of the full image through a chooser, and deleting first shows DeleteConfirmDialog.
 * deleteFile removes the file and its MediaStore entry, then closes the screen. Volume keys are
 * swallowed while this screen has focus.
 */
package com.belmevel.icam;

import android.app.DialogFragment;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;

public class ViewActivity extends BaseActivity implements View.OnClickListener {
    String filePath;
    String previewPath;
    BitmapDrawable preview;

    void shareImage() {
        // ACTION_SEND carries an image/jpeg type and the image in EXTRA_STREAM; the chooser lists
        // the apps that accept it.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/jpeg");
        // The full image at filePath is what gets shared.
        sendIntent.putExtra(Intent.EXTRA_STREAM, getFullImageUri());
        Resources res = getResources();
        startActivity(Intent.createChooser(sendIntent, res.getString(R.string.prompt_share)));
    }

    void confirmDelete() {
        showDialog("delete");
    }

    void showDialog(String tag) {
        DialogFragment dialogFrag = null;
        if( tag == "delete" ) dialogFrag = new DeleteConfirmDialog();
        if( dialogFrag != null ) {
            Bundle args = null;
            if( args != null ) {
                dialogFrag.setArguments(args);
            }
            dialogFrag.show(getFragmentManager(), tag);
        }
    }

    void deleteFile() {
        File src = new File(filePath);
        // Deleting the file leaves its MediaStore row, so the row is looked up and removed next.
        src.delete();

        try {
            String[] projections = {MediaStore.Images.ImageColumns._ID};
            String mediaPath = MediaStore.Images.Media.DATA + "=?";

            // Matches the row whose DATA column equals the full path.
            Cursor mediaCursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, mediaPath, new String[] {filePath}, null);
            if (mediaCursor == null) return;

            // A row is deleted only when exactly one matches; no match or several matches leave
            // the store untouched.
            if( mediaCursor.getCount() == 1 ){
                mediaCursor.moveToFirst();

                int idx = mediaCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                long fileID = mediaCursor.getInt(idx);
                Uri delUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileID);
                getContentResolver().delete(delUri, null, null);
            }

            mediaCursor.close();
        } catch( Exception e ) {
            // Failures in the store lookup or delete are only logged, and the screen still
            // finishes.
            Log.e("View", "Delete from media", e);
        }

        finish();
    }

    Uri getFullImageUri() {
        return Uri.fromFile(new File(filePath));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view);

        Bundle b = getIntent().getExtras();
        // The starting intent must carry both extras: previewPath is decoded for display, while
        // filePath is used for sharing and deleting.
        filePath = b.getString("fullPath");
        previewPath = b.getString("previewPath");

        Button shareBtn = (Button)findViewById(R.id.share);
        shareBtn.setOnClickListener(this);

        Button delBtn = (Button)findViewById(R.id.delete);
        delBtn.setOnClickListener(this);

        Bitmap bm = BitmapFactory.decodeFile(previewPath, null);
        preview = new BitmapDrawable(getResources(), bm);
        ImageView img = (ImageView)findViewById(R.id.image);
        img.setImageDrawable(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAdsAllowed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch( id ) {
            case R.id.share:
                shareImage();
                logButtonEvent("share");
                break;
            case R.id.delete:
                confirmDelete();
                logButtonEvent("delete");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("View", String.format("KEYS: onKeyDown %d", keyCode));
        // Returning true for both volume keys consumes them, so the default handling, which would
        // change the volume, never runs.
        switch( keyCode ) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i("View", String.format("KEYS: onKeyUp %d", keyCode));
        // Mirrors onKeyDown so that the up event of a volume key is consumed as well.
        switch( keyCode ) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;

            default:
                break;
        }

        return super.onKeyUp(keyCode, event);
    }
}
