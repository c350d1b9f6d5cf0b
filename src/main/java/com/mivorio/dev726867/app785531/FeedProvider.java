/*
 * Stores feed videos in one SQLite table in feed.db and passes content resolver calls straight to
 * it. The URI never selects a table or row: query, update and delete act on the entries table with
 * the caller's own selection and arguments. The database helper is built in onCreate, and the
 * database is opened on first use.
 */
package com.mivorio.dev726867.app785531;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.mivorio.dev726867.app785531.FeedContract.Entries;

/**
 * Serves FeedContract.Entries from one SQLite table of stored videos.
 */
public class FeedProvider extends ContentProvider {
    /**
     * Created in onCreate. Every other method reaches the database through it.
     */
    private SQLiteOpenHelper database;

    @Override
    public boolean onCreate() {
        database = new SQLiteOpenHelper(getContext(), "feed.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The columns must match FeedContract.Entries. _ID is the integer primary key
                // whose value insert returns.
                db.execSQL("CREATE TABLE " + Entries.TABLE_NAME + " (" + Entries._ID + " INTEGER PRIMARY KEY, "
                        + Entries.COLUMN_CHANNEL_ID + " INTEGER, " + Entries.COLUMN_VIDEO_ID + " TEXT, "
                        + Entries.COLUMN_TITLE + " TEXT, " + Entries.COLUMN_DESCRIPTION + " TEXT, "
                        + Entries.COLUMN_PUBLISHED_AT + " TEXT, " + Entries.COLUMN_THUMBNAIL_URL + " TEXT, "
                        + Entries.COLUMN_LAST_UPDATE + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No grouping or having clause. The caller owns the returned cursor and closes it.
        return database.getReadableDatabase().query(Entries.TABLE_NAME, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The returned URI is the given one with the new row id appended.
        return ContentUris.withAppendedId(uri, database.getWritableDatabase().insert(Entries.TABLE_NAME, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.getWritableDatabase().delete(Entries.TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed. FeedLoader inserts a new row when this is 0.
        return database.getWritableDatabase().update(Entries.TABLE_NAME, values, selection, selectionArgs);
    }
}
