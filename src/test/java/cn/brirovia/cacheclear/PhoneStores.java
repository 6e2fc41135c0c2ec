/*
 * Content provider whose every instance opens its own in-memory SQLite database holding all three
 * tables; inserts, queries, updates and deletes pass straight to SQLiteDatabase, so a caller's
 * selection and arguments run as real SQL. Only the Uri's authority picks the table.
 */
package cn.brirovia.cacheclear;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The phone's message and call-log stores (authorities sms, mms and call_log) as small SQLite
 * tables, so that the app's deletes really run their where-clauses.
 */
public class PhoneStores extends ContentProvider {
    private SQLiteDatabase db;

    public static void install() {
        // Each authority gets a new provider and database, so rows inserted through sms are not
        // seen through mms or call_log.
        for (String authority : new String[] {"sms", "mms", "call_log"}) {
            Robolectric.buildContentProvider(PhoneStores.class).create(authority);
        }
    }

    private static String table(Uri uri) {
        return uri.getAuthority().equals("call_log") ? "calls" : uri.getAuthority();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table sms (_id integer primary key, type integer)");
        db.execSQL("create table mms (_id integer primary key, msg_box integer, m_type integer)");
        db.execSQL("create table calls (_id integer primary key, type integer)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }
}
