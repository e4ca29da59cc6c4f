/*
 * Keeps one string in private shared preferences: insert overwrites it and query returns it as a
 * single row. Delete and update change nothing and return 0, and getType gives null.
 */
package com.ralverex.firebase.auth;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Shares this package's user id with the other games: one row {@code _id, name}, name being the id.
 */
public class FriendlyContentProvider extends ContentProvider {
    private static final String PREFS = "FriendlyContentProvider", KEY = "name";

    /**
     * Authority is the package name plus ".FriendlyContentProvider", with path "users".
     */
    public static Uri getUsersUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".FriendlyContentProvider/users");
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri, projection, selection and sort order are ignored; the row id is always 1, and
        // the name is "" before any insert.
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", KEY});
        cursor.addRow(new Object[] {1, prefs().getString(KEY, "")});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // commit writes synchronously before returning; null values store "", and values without a
        // name key store null, which removes the entry.
        prefs().edit().putString(KEY, values == null ? "" : values.getAsString(KEY)).commit();
        // Returns the uri it was given, unchanged.
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
