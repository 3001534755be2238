/*
 * Keeps image rows in a SQLite database so code can insert, read and delete media entries. Unlike
 * the phone's provider, it ignores the uri everywhere, holds a single images table and reports no
 * changes to observers.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the phone's media provider (authority "media"): image rows (_id, _data,
 * mime_type, datetaken) with insert, query and delete by id.
 */
public class MediaProvider extends ContentProvider {
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null database name gives an in-memory database, so rows last only as long as this
        // provider instance.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, datetaken INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the uri's last segment is used as the _id; the selection and its arguments are
        // ignored, unlike the real provider, which honours them.
        return db.delete("images", "_id=?", new String[] { uri.getLastPathSegment() });
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports zero rows, whereas the real provider updates matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Always image/jpeg for any uri, whereas the real provider answers by the uri's kind.
        return "image/jpeg";
    }
}
