/*
 * Keeps one SQLiteOpenHelper per process for the feeds table and the items table, and passes
 * insert, update, delete and query straight to the writable database. Callers get the store
 * through getInstance. The database file is opened, and built through onCreate if it is absent, on
 * the first call that needs a connection. A change of DATABASE_VERSION runs onUpgrade, which drops
 * both tables and builds them again empty.
 */
package com.welmeza.storages;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmeza.constants.DatabaseConstants;

/**
 * The application's SQLite store: the feeds table and the items table, ids assigned by the
 * database. The calls keep SQLiteDatabase's meaning.
 */
public class Database extends SQLiteOpenHelper implements DatabaseConstants {

    /**
     * Null until the first getInstance call; from then on the same helper serves every caller.
     */
    private static Database instance;

    private Database(Context context) {
        // The application context is kept rather than the caller's, so a helper that lives as long
        // as the process holds no activity.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the store, opened on the first call
     * @param context the android context
     * @return the store
     */
    public static synchronized Database getInstance(Context context) {
        // Because getInstance is synchronized, two threads arriving first at the same moment still
        // build a single helper.
        if (instance == null) {
            instance = new Database(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + DATABASE_FEED_TABLE + " ("
                + DATABASE_FEED_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DATABASE_FEED_COLUMN_TITLE + " TEXT, "
                + DATABASE_FEED_COLUMN_LINK + " TEXT, "
                + DATABASE_FEED_COLUMN_DESCRIPTION + " TEXT, "
                + DATABASE_FEED_COLUMN_POSITION + " INTEGER)");
        // The feed column stores the owning feed's id. The schema has no foreign key, so removing
        // a feed leaves its item rows for the caller to remove.
        db.execSQL("CREATE TABLE " + DATABASE_ITEM_TABLE + " ("
                + DATABASE_ITEM_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DATABASE_ITEM_COLUMN_TITLE + " TEXT, "
                + DATABASE_ITEM_COLUMN_LINK + " TEXT, "
                + DATABASE_ITEM_COLUMN_DESCRIPTION + " TEXT, "
                + DATABASE_ITEM_COLUMN_DATE + " INTEGER, "
                + DATABASE_ITEM_COLUMN_FEED + " INTEGER, "
                + DATABASE_ITEM_COLUMN_ISREAD + " INTEGER, "
                + DATABASE_ITEM_COLUMN_IMAGE + " TEXT, "
                + DATABASE_ITEM_COLUMN_ISFAVORIT + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change throws away all stored feeds and items; nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_FEED_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_ITEM_TABLE);
        onCreate(db);
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        // Queries also go through the writable database, which opens or creates the file if no
        // connection exists yet.
        return getWritableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }
}
