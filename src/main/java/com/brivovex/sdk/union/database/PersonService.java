/*
 * Wraps DBOpenHelper with insert, delete-by-name and query calls on the user table. Each call
 * opens the database, runs one statement and closes it again, so no connection is kept between
 * calls.
 */
package com.brivovex.sdk.union.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the stored accounts. Values always go in as SQL parameters.
 */
public class PersonService {
    private DBOpenHelper dbOpenHelper;

    public PersonService(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * There is no check for an existing name. Inserting the same name twice leaves two rows, and
     * query then returns both, the later one first.
     */
    public void insert(String name, String pass, int status, long time, String normalPass) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("pass", pass);
        values.put("normalPass", normalPass);
        values.put("status", status);
        values.put("time", time);
        db.insert("user", null, values);
        db.close();
    }

    public void delete(String name) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // Removes every row with this name, not only the newest.
        db.delete("user", "name = ?", new String[]{name});
        db.close();
    }

    /**
     * Rows as column -> text (null columns as ""), newest first. All rows when column is null.
     * The table and column names come from the SDK code, never from user input.
     */
    public List<Map<String, String>> query(String table, String column, String value) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        Cursor cursor;
        if (column == null) {
            // Ordering by id DESC uses the AUTOINCREMENT ids, so the last insert comes first.
            cursor = db.query(table, null, null, null, null, null, "id DESC");
        } else {
            cursor = db.query(table, null, column + " = ?", new String[]{value}, null, null, "id DESC");
        }
        try {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every column is read as text, so status 1 comes back as "1" and time as its
                    // decimal digits.
                    String text = cursor.getString(i);
                    row.put(cursor.getColumnName(i), text == null ? "" : text);
                }
                rows.add(row);
            }
        } finally {
            // The cursor is closed before the database, and both are closed even if reading a row
            // throws.
            cursor.close();
            db.close();
        }
        return rows;
    }
}
