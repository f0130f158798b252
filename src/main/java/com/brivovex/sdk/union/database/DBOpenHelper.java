/*
 * Opens the local SQLite database and creates the user table for stored accounts on first use.
 * PersonService reads and writes the table through this helper.
 */
package com.brivovex.sdk.union.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of the accounts used on this device.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "yw_union_sdk.db";
    private static final int DB_VERSION = 1;

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this statement run again without error. time is kept in an integer
        // column.
        db.execSQL("CREATE TABLE IF NOT EXISTS user (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, pass TEXT, "
                + "normalPass TEXT, status INTEGER, time INTEGER)");
    }

    /**
     * Nothing runs on a version change, so raising DB_VERSION alone leaves the table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
