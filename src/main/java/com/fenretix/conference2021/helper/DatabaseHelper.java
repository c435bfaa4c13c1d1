/*
 * Wraps the SQLite file named DB_NAME under a data directory. openDataBase must run before any
 * query and close after, and every read goes through rows, which copies the cursor into a String
 * array so callers keep their results after closing.
 */
package com.fenretix.conference2021.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** The event database that CommonUtil downloads into dataPath, and the contacts that the user scans. */
public class DatabaseHelper {
    public static final String DB_NAME = "conference.db";

    private final String path;
    private SQLiteDatabase db;

    public DatabaseHelper(Context context, String dataPath) {
        path = dataPath + DB_NAME;
    }

    public void openDataBase() {
        // Opens read-write without a create flag, so the file must already exist at dataPath, as
        // it does once CommonUtil.getDownloads has saved it.
        db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public String getAppBackground() {
        // Takes the first row's background and ignores any others; the events table must hold at
        // least one row.
        return rows("SELECT background FROM events")[0][0];
    }

    /** Column 11 is the welcome HTML. */
    public String[][] getEvents(int userID) {
        return rows("SELECT e.* FROM events e JOIN delegates d ON d.eventID = e.id WHERE d.id = ?", String.valueOf(userID));
    }

    /** False when no delegate has this username. */
    public boolean addContact(int userID, String username) {
        String[][] delegate = rows("SELECT id FROM delegates WHERE username = ?", username);
        if (delegate.length == 0) {
            return false;
        }
        // Returns true even for a repeated scan, since OR IGNORE only skips a row that breaks a
        // constraint of contacts; if several delegates match, the first row's id is used.
        db.execSQL("INSERT OR IGNORE INTO contacts (userID, delegateID) VALUES (?, ?)", new Object[]{userID, delegate[0][0]});
        return true;
    }

    public String[][] getContacts(int userID, String orderBy) {
        return rows("SELECT d.firstName || ' ' || d.lastName FROM contacts c JOIN delegates d ON d.id = c.delegateID"
                + " WHERE c.userID = ? ORDER BY d." + orderBy, String.valueOf(userID));
    }

    public void close() {
        db.close();
    }

    private String[][] rows(String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        // The array is sized from getCount before iterating. Each ? in sql binds the next of args,
        // and NULL columns come back as null.
        String[][] rows = new String[c.getCount()][c.getColumnCount()];
        for (int i = 0; c.moveToNext(); i++) {
            for (int j = 0; j < rows[i].length; j++) {
                rows[i][j] = c.getString(j);
            }
        }
        c.close();
        return rows;
    }
}
