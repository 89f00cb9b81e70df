/*
 * Stores analytics logs in one SQLite table. insert and insertAll write rows and store each new
 * row id in the item. query rebuilds LogItems from rows. The delete methods remove rows by id or
 * by a where clause. Every method that reads or writes rows is synchronized on this helper. The
 * class argument never changes the table.
 */
package com.alibaba.analytics.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.analytics.core.model.LogItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The analytics database: one table of LogItem rows (_id, priority, time, content).
 */
public class DBMgr extends SQLiteOpenHelper {
    public static final String DB_NAME = "ut_analytics.db";
    public static final String TABLE_LOG = "log";

    public DBMgr(Context context) {
        // Schema version 1; the table is created on first open.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated create harmless. AUTOINCREMENT keeps ids of deleted rows
        // from being handed out again.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOG
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, priority TEXT, time INTEGER, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String getTableName(Class<?> clazz) {
        return TABLE_LOG;
    }

    public synchronized void clearTable(Class<?> clazz) {
        getWritableDatabase().delete(getTableName(clazz), null, null);
    }

    public synchronized int countTable(Class<?> clazz) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), getTableName(clazz));
    }

    public synchronized void insert(LogItem item) {
        ContentValues values = new ContentValues();
        values.put("priority", item.priority);
        values.put("time", item.time);
        values.put("content", item.content);
        // insertOrThrow throws instead of returning -1, so a stored item's _id is always its real
        // row id, which deleteItems later matches on.
        item._id = getWritableDatabase().insertOrThrow(TABLE_LOG, null, values);
    }

    public synchronized void insertAll(List<LogItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        // All inserts share one transaction, so a throw partway through ends it unmarked and rolls
        // back every row of the batch. insert re-enters this monitor, which synchronized allows.
        db.beginTransaction();
        try {
            for (LogItem item : items) {
                insert(item);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized int deleteItems(List<LogItem> items) {
        int deleted = 0;
        for (LogItem item : items) {
            // Deletes one row per item by _id. The sum counts only rows actually removed, so an
            // item never stored (id 0) adds nothing.
            deleted += getWritableDatabase().delete(TABLE_LOG, "_id = ?", new String[]{String.valueOf(item._id)});
        }
        return deleted;
    }

    public synchronized void removeItems(List<LogItem> items) {
        deleteItems(items);
    }

    public synchronized int delete(Class<?> clazz, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(getTableName(clazz), whereClause, whereArgs);
    }

    public synchronized List<LogItem> query(Class<?> clazz, String selection, String orderBy, int limit) {
        List<LogItem> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(getTableName(clazz), null, selection, null, null, null,
                orderBy, limit > 0 ? String.valueOf(limit) : null);
        try {
            while (cursor.moveToNext()) {
                LogItem item = new LogItem();
                // Columns are found by name, and getColumnIndexOrThrow throws if one is missing.
                item._id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                item.priority = cursor.getString(cursor.getColumnIndexOrThrow("priority"));
                item.time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
                item.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                items.add(item);
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        return items;
    }
}
