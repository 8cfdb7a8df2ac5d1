/*
 * Wraps one SQLite database through SQLiteOpenHelper: onCreate builds all six tables when the file
 * is first made, and each method opens the database readable or writable when called. Query
 * methods return cursors whose columns come in a fixed order that callers read by position and
 * must close; the sequence helpers return plain lists instead. Display orders are stored as one
 * row per position and rewritten whole inside a transaction. Rows of the account and alarm tables
 * are ordered by their autoincrement _id, while deletes match on a text column.
 */
package com.bratetor.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local SQLite store: saved panel accounts, the pushed page, the display order of
 * zones and devices, the alarm history and the scale accounts.
 */
public class AreaSequenceDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "smarthome.db";
    private static final int DB_VERSION = 1;

    static final String TABLE_ACCOUNT = "account";
    static final String TABLE_PUSH = "push_http";
    static final String TABLE_AREA_SEQUENCE = "area_sequence";
    static final String TABLE_ELECTRIC_SEQUENCE = "electric_sequence";
    static final String TABLE_ALARM = "alarm_info";
    static final String TABLE_FATBALANCE = "fatbalance_account";

    public AreaSequenceDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_ACCOUNT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " account_name TEXT, account_user_name TEXT, account_user_password TEXT,"
                + " account_user_ip TEXT, account_user_port TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_PUSH + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " push_type INTEGER, push_change INTEGER, push_title TEXT, push_url TEXT)");
        // position is the key, so each slot holds one id; sequenceUpdate numbers the slots 0, 1,
        // 2, and so on.
        db.execSQL("CREATE TABLE " + TABLE_AREA_SEQUENCE + " (position INTEGER PRIMARY KEY, area_index INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_ELECTRIC_SEQUENCE + " (position INTEGER PRIMARY KEY, electric_code INTEGER)");
        // alarm_time gets System.currentTimeMillis from AlarmData's insert.
        db.execSQL("CREATE TABLE " + TABLE_ALARM + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " alarm_zone INTEGER, alarm_type INTEGER, alarm_content TEXT, alarm_time INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_FATBALANCE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " account_name TEXT, account_user_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Columns in the order AccountData.refreshAccountData reads them. */
    public Cursor accountQuery() {
        // Ordered by _id, the same order accountUpdate counts positions in.
        return getReadableDatabase().query(TABLE_ACCOUNT, new String[] { "account_name",
                "account_user_name", "account_user_password", "account_user_ip", "account_user_port" },
                null, null, null, null, "_id");
    }

    /**
     * Updates the row of the account being edited (AccountData.setEditAccountIndex, called before
     * every AccountData.updateAccount): AccountData's list mirrors this table in _id order, and the
     * new values may carry a new name, user name and IP.
     */
    public void accountUpdate(String name, String userName, String password, String ip, String port) {
        ContentValues values = new ContentValues();
        values.put("account_name", name);
        values.put("account_user_name", userName);
        values.put("account_user_password", password);
        values.put("account_user_ip", ip);
        values.put("account_user_port", port);
        SQLiteDatabase db = getWritableDatabase();
        // The edited account is known by its position, not its _id, so the cursor below walks the
        // rows in _id order to that position. Example: rows with _id 3, 5 and 9 and index 1 update
        // the row with _id 5.
        int index = new DataControl().getAccountData().getEditAccountIndex();
        Cursor cursor = db.query(TABLE_ACCOUNT, new String[] { "_id" }, null, null, null, null, "_id");
        // A position past the last row changes nothing.
        if (cursor.moveToPosition(index)) {
            db.update(TABLE_ACCOUNT, values, "_id = ?", new String[] { cursor.getString(0) });
        }
        cursor.close();
    }

    public void accountInsert(ArrayList<ContentValues> rows) {
        insertAll(TABLE_ACCOUNT, rows);
    }

    public void deleteAccount(String name) {
        // Removes every account with that name, so accounts sharing a name go together.
        getWritableDatabase().delete(TABLE_ACCOUNT, "account_name = ?", new String[] { name });
    }

    /** Columns type, change, title, URL of the pushed pages of that type. */
    public Cursor pushHttpQuery(int type) {
        return getReadableDatabase().query(TABLE_PUSH, new String[] { "push_type", "push_change",
                "push_title", "push_url" }, "push_type = ?", new String[] { String.valueOf(type) },
                null, null, "_id");
    }

    public void pushInsert(ArrayList<ContentValues> rows) {
        insertAll(TABLE_PUSH, rows);
    }

    public void pushHttpUpdate(Integer change, String title, String url, Integer type) {
        ContentValues values = new ContentValues();
        values.put("push_change", change);
        values.put("push_title", title);
        values.put("push_url", url);
        // Updates every row of that type at once.
        getWritableDatabase().update(TABLE_PUSH, values, "push_type = ?",
                new String[] { String.valueOf(type) });
    }

    /** The zones' panel indexes in display order. */
    public List<Integer> areaSequenceQuery() {
        return sequenceQuery(TABLE_AREA_SEQUENCE, "area_index");
    }

    public void areaSequenceUpdate(List<Integer> areaIndexes) {
        sequenceUpdate(TABLE_AREA_SEQUENCE, "area_index", areaIndexes);
    }

    /** The device codes in display order. */
    public List<Integer> electricSequenceQuery() {
        return sequenceQuery(TABLE_ELECTRIC_SEQUENCE, "electric_code");
    }

    public void electricSequenceUpdate(List<Integer> codes) {
        sequenceUpdate(TABLE_ELECTRIC_SEQUENCE, "electric_code", codes);
    }

    /** Columns zone, type, content, time of the alarm history, newest first. */
    public Cursor alarmQuery() {
        return getReadableDatabase().query(TABLE_ALARM, new String[] { "alarm_zone", "alarm_type",
                "alarm_content", "alarm_time" }, null, null, null, null, "_id DESC");
    }

    public void alarmInsert(int zone, int type, String content, long time) {
        ContentValues values = new ContentValues();
        values.put("alarm_zone", zone);
        values.put("alarm_type", type);
        values.put("alarm_content", content);
        values.put("alarm_time", time);
        getWritableDatabase().insert(TABLE_ALARM, null, values);
    }

    public void deleteAlarm(String content) {
        // Matches the full text, which includes the time to the second, and removes every row with
        // that exact text.
        getWritableDatabase().delete(TABLE_ALARM, "alarm_content = ?", new String[] { content });
    }

    /** Columns name, user name of the scale accounts. */
    public Cursor fatbalanceQuery() {
        return getReadableDatabase().query(TABLE_FATBALANCE, new String[] { "account_name",
                "account_user_name" }, null, null, null, null, "_id");
    }

    private void insertAll(String table, ArrayList<ContentValues> rows) {
        SQLiteDatabase db = getWritableDatabase();
        // Each row is inserted on its own, with no shared transaction around the loop.
        for (ContentValues values : rows) {
            db.insert(table, null, values);
        }
    }

    private List<Integer> sequenceQuery(String table, String column) {
        List<Integer> list = new ArrayList<Integer>();
        // Sorting by position returns the list in the order sequenceUpdate wrote it.
        Cursor cursor = getReadableDatabase().query(table, new String[] { column }, null, null,
                null, null, "position");
        while (cursor.moveToNext()) {
            list.add(cursor.getInt(0));
        }
        cursor.close();
        return list;
    }

    private void sequenceUpdate(String table, String column, List<Integer> values) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and all inserts run in one transaction, so a failure part way leaves the old
        // order rather than a partial one.
        db.beginTransaction();
        try {
            // Clearing first means a shorter list leaves no rows at old positions.
            db.delete(table, null, null);
            for (int i = 0; i < values.size(); i++) {
                ContentValues row = new ContentValues();
                row.put("position", i);
                row.put(column, values.get(i));
                db.insert(table, null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            // endTransaction in finally commits only when setTransactionSuccessful was reached,
            // and rolls back otherwise.
            db.endTransaction();
        }
    }
}
