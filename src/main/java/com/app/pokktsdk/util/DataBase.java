/*
 * Wraps one SQLite file of three tables whose schemas are all generated from the tables array, so
 * a column added there changes both the CREATE statement and the projection of every query on that
 * table. Callers construct it, call open() to get the writable handle, use the query, insert,
 * update and delete helpers, then close it. All of those helpers go through the handle from
 * open(). Every non-key column is TEXT, so numbers and times go in and come back as strings.
 */
package com.app.pokktsdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's SQLite tables. A query's table index selects its projection from tables, so
 * column positions in a cursor follow the order given here.
 */
public class DataBase extends SQLiteOpenHelper {

	/**
	 * Parallel to tables: the table named at index i here has the columns tables[i].
	 */
	private static final String[] TABLE_NAMES = { "tbl_transaction", "tbl_offer", "tbl_notification" };

	/**
	 * Columns per table, in TABLE_NAMES order. Transactions: [1] transaction id, [6] state ("0"
	 * pending, "-1" refused by the server).
	 */
	public static String[][] tables = {
			{ "_id", "transaction_id", "package_name", "app_id", "android_id", "install_time", "state" },
			{ "_id", "offer_id", "event_uri", "use_date", "expiry_days", "video_file_name", "image_file_name", "url" },
			{ "_id", "notification_id", "update_time", "header", "body", "image_local_path", "uuid", "timestamp", "repeat_by" } };

	private SQLiteDatabase db;

	public DataBase(Context context) {
		// Version 1. Raising it runs onUpgrade, which drops every table with its rows.
		super(context, "tellalin.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		for (int i = 0; i < TABLE_NAMES.length; i++) {
			// Column 0 is _id and is written here with its key type, so the loop below starts at
			// 1. For tbl_offer this yields "(_id INTEGER PRIMARY KEY AUTOINCREMENT, offer_id TEXT,
			// ..., url TEXT)".
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + TABLE_NAMES[i] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (int j = 1; j < tables[i].length; j++) {
				sql.append(", ").append(tables[i][j]).append(" TEXT");
			}
			database.execSQL(sql.append(")").toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		for (String name : TABLE_NAMES) {
			database.execSQL("DROP TABLE IF EXISTS " + name);
		}
		onCreate(database);
	}

	public void open() {
		// Must run before query, insert, update or delete, since all of them use this handle.
		db = getWritableDatabase();
	}

	public Cursor query(String table, int tableIndex, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		// The projection comes from tableIndex, not from the table name, so the two must name the
		// same table or the query asks for columns the table lacks.
		return db.query(table, tables[tableIndex], selection, selectionArgs, groupBy, having, orderBy);
	}

	public Cursor query(String table, int tableIndex, String selection, String orderBy) {
		return query(table, tableIndex, selection, null, null, null, orderBy);
	}

	public void insert(String table, String[] columns, String[] values) {
		// insertOrThrow raises SQLException instead of returning -1 when the insert fails.
		db.insertOrThrow(table, null, toContentValues(columns, values));
	}

	/**
	 * Returns the number of rows changed.
	 */
	public int update(String table, String[] columns, String[] values, String whereClause, String[] whereArgs) {
		return db.update(table, toContentValues(columns, values), whereClause, whereArgs);
	}

	public boolean delete(String table, String whereClause, String[] whereArgs) {
		// True only when at least one row was removed. A null whereClause deletes every row.
		return db.delete(table, whereClause, whereArgs) > 0;
	}

	private static ContentValues toContentValues(String[] columns, String[] values) {
		ContentValues contentValues = new ContentValues();
		// The loop walks columns, so values needs at least as many entries. A null value is stored
		// as SQL NULL.
		for (int i = 0; i < columns.length; i++) {
			contentValues.put(columns[i], values[i]);
		}
		return contentValues;
	}
}
