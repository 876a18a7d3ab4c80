package com.welnovik.heydo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.data2.Table01Contract;
import com.welnovik.heydo.data2.Table03Contract;
import com.welnovik.heydo.tools.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * Database control class.
 * 
 * @see DbHelper#insert(String, ContentValues)
 * @see DbHelper#delete(String, String, String[])
 * @see DbHelper#update(String, ContentValues, String, String[])
 * @see DbHelper#query(String, String[], String, String[], String)
 * 
 */
public class DbHelper {

	/**
	 * This is a separate file from the content_provider helper's "HeyDo" database. Tables a04 and
	 * a05 here are independent of the tables with the same names there.
	 * DatabaseManager opens the same file at version 2 with the same a01/a03/a04/a05 columns, so
	 * DbHelper opens it through DatabaseManager.OpenHelper; a version-1 helper of its own would
	 * fail to downgrade the file or have its tables dropped by the upgrade.
	 */
	private static final String DATABASE_NAME = "com_welnovik_heydo.db";
	private static final int DATABASE_VERSION = 1;
	private static DbHelper dbHelper = null;
	private DatabaseManager.OpenHelper mDatabaseHelper = null;
	private Object locker = new Object();

	private DbHelper(Context context) {
		// Only the application context is kept, so the singleton holds no Activity.
		mDatabaseHelper = new DatabaseManager.OpenHelper(context.getApplicationContext());
	}

	/**
	 * Only the first call's context is used; later context arguments are ignored.
	 */
	public synchronized static DbHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new DbHelper(context);
		}
		return dbHelper;
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * The CREATE_SQL strings use plain CREATE TABLE, so they fail if a table already exists.
		 * They run only on a new file or after the drops in onUpgrade.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Create historical msg tables.
			db.execSQL(Table01Contract.CREATE_TABLE_SQL);

			// Create Roster msg tables.
			db.execSQL(Table03Contract.CREATE_TABLE_SQL);

			// Create msg msg tables.
			db.execSQL(MsgManager.CREATE_SQL);

			// Create vcard tables.
			db.execSQL(VCardManager.CREATE_SQL);

		}

		/**
		 * Dropped tables lose all their rows; onCreate recreates them empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			db.execSQL("DROP TABLE IF EXISTS a01");
			db.execSQL("DROP TABLE IF EXISTS a03");
			db.execSQL("DROP TABLE IF EXISTS " + MsgManager.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + VCardManager.TABLE_NAME);
			onCreate(db);
		}

	}

	public synchronized int delete(String table, String selection,
			String[] selectionArgs) {
		int code = 0;
		SQLiteDatabase db = getDataBase();
		if (db != null) {
			// If getDataBase fell back to a read-only handle, the write is skipped and 0 is
			// returned.
			if (!db.isReadOnly()) {
				code = db.delete(table, selection, selectionArgs);
				db.close();
			}
		}
		return code;
	}

	/**
	 * Returns 0 when no write was attempted. SQLiteDatabase.insert returns -1 when the insert
	 * fails.
	 */
	public synchronized long insert(String table, ContentValues values) {
		long code = 0;
		SQLiteDatabase db = getDataBase();
		if (db != null) {
			if (!db.isReadOnly()) {
				code = db.insert(table, null, values);
				db.close();
				
			}
		}
		return code;
	}

	/**
	 * Every value is read with getString, so integers come back as decimal strings and NULL as
	 * null. The list is empty, never null, when there are no rows or no writable database.
	 */
	public synchronized List<HashMap<String, String>> query(String table,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = getDataBase();
		if (db != null) {
			if (!db.isReadOnly()) {
				Logger.getInstance().error("dbhelper--query---thread id="+Thread.currentThread().getId()+" name is"+Thread.currentThread().getName());
				Cursor cursor = db.query(table, projection, selection,
						selectionArgs, null, null, sortOrder);
				// Because getCount is above 0, moveToFirst succeeds and the do-while reads at
				// least one row.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						HashMap<String, String> map = new HashMap<String, String>();
						for (String columnName : cursor.getColumnNames()) {
							map.put(columnName, cursor.getString(cursor
									.getColumnIndex(columnName)));
						}
						list.add(map);
					} while (cursor.moveToNext());
					cursor.close();
					db.close();
					return list;
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return list;
	}

	public synchronized int update(String table, ContentValues values,
			String selection, String[] selectionArgs) {
		int code = 0;
		SQLiteDatabase db = getDataBase();
		if (db != null) {
			if (!db.isReadOnly()) {
				code = db.update(table, values, selection, selectionArgs);
				db.close();
			}
		}
		return code;
	}

	/**
	 * Returns null when neither a writable nor a readable database can be opened.
	 */
	private SQLiteDatabase getDataBase() {
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			try {
				db = mDatabaseHelper.getReadableDatabase();
			} catch (SQLiteException e1) {
				e1.printStackTrace();
			}
		}
		return db;
	}

}
